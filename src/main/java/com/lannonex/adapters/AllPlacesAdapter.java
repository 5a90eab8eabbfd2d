/*
 * Fills a list or grid of category tiles, each showing the category name, how many places it holds
 * and a category image fetched from the server. The constructor prepares the shared ImageLoader
 * singleton and its display options, and computes one fixed tile size from the screen width.
 * getView then applies these to each row, building image URLs from the server_address string
 * resource plus the item's categoryImage path. Clearing the adapter also empties the loader's
 * memory cache.
 */
package com.lannonex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.items.AllPlacesAdapterItem;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AllPlacesAdapter extends ArrayAdapter<AllPlacesAdapterItem> {

	private LayoutInflater inflater = null;
	private int imageWidth = 1;
	private int imageHeight = 1;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	private String serverAddress = "";

	public AllPlacesAdapter(Context context) {
		super(context, 0);

		// Width divided by height of a tile, so dividing the tile width by it gives a taller
		// height.
		final float widthToHeight = 0.6642066F;
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int width = metrics.widthPixels;

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)

				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(80)).build();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		ImageLoader.getInstance().init(configuration);

		// Two tiles share the screen width once 35 dp is taken off. For example, on a 1080 px
		// screen where 35 dp converts to 105 px, a tile is (1080 - 105) / 2 = 487 px wide and 487
		// / 0.6642066 = 733 px high after truncation.
		imageWidth = (width - (int) OSUtils.convertDpToPixel(35, context)) / 2;
		imageHeight = (int) (imageWidth / widthToHeight);
		
		inflater = LayoutInflater.from(context);
		
		serverAddress = context.getString(R.string.server_address);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The size is set only on freshly inflated rows; recycled views keep the size they were
		// given here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_places_adapter_item,
					parent, false);
			ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			layoutParams.width = imageWidth;
			layoutParams.height = imageHeight;
			convertView.setLayoutParams(layoutParams);
		}

		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.category_name_textview);
		TextView countTextView = (TextView) convertView
				.findViewById(R.id.places_count_textview);

		AppUtils.setNormalTextFont(getContext(), nameTextView);
		AppUtils.setNormalTextFont(getContext(), countTextView);

		nameTextView.setText(getItem(position).categoryInfo.categoryName);
		countTextView
				.setText(String.valueOf(getItem(position).placeData.size()));

		ImageView categoryImageView = (ImageView) convertView
				.findViewById(R.id.category_icon_imageview);

		imageLoader.displayImage(serverAddress + getItem(position).categoryInfo.categoryImage,
				categoryImageView, options);
		return convertView;
	}

	@Override
	public void clear(){
		// The ImageLoader is a process-wide singleton, so clearing its memory cache drops the
		// bitmaps cached for every adapter that uses it, not just this one.
		super.clear();
		imageLoader.clearMemoryCache();
	}
}
