/*
 * Fills rows from PlaceData items, each showing the place's first image, its name and its star
 * rating. A ViewHolder stored as the row's tag keeps the looked-up child views. As a result, only
 * newly inflated rows search their layout and set the font. Images come from the server_address
 * resource plus the first image path, loaded through the shared ImageLoader with a 300 ms fade-in.
 */
package com.lannonex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.items.PlaceData;
import com.lannonex.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class OrganisationsHorisontalAdapter extends ArrayAdapter<PlaceData> {

	private LayoutInflater inflater = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public OrganisationsHorisontalAdapter(Context context) {
		super(context, 0);
		
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)

				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		// Calling init on an already initialised singleton keeps the earlier configuration, so
		// this only configures the loader if nothing has done so yet.
		ImageLoader.getInstance().init(configuration);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null for recycled rows, and is then taken from the tag set when the row was first
		// inflated.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.organisation_unit_item,
					parent, false);
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.organisation_unit_image);
			holder.rating = (RatingBar) convertView.findViewById(R.id.organisation_unit_ratingbar);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.organisation_unit_name);
			// The font is applied once per inflated row, and recycled rows keep it.
			AppUtils.setNormalTextFont(getContext(), holder.nameTextView);
			
			convertView.setTag(holder);
		}

		if (holder == null) {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.rating.setRating(getItem(position).stars);
		holder.nameTextView.setText(getItem(position).name);
		
		// Without images the old bitmap of a recycled row is cleared.
		if( getItem(position).images !=null && getItem(position).images.length > 0){
			imageLoader.displayImage(getContext().getString(R.string.server_address) + getItem(position).images[0], holder.imageView, options);
		} else {
			imageLoader.displayImage(null, holder.imageView, options);
		}

		return convertView;
	}
	/**
	 * Holds the views of a list item.
	 */
	private class ViewHolder{
		public ImageView imageView;
		public RatingBar rating;
		public TextView nameTextView;
	}

}
