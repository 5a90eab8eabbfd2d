/*
 * Supplies pages for a ViewPager header, one per PlaceData, each showing the place's first image,
 * its name and its star rating. The constructor keeps the caller's list and reads the server
 * address. It also prepares the shared ImageLoader with options that show the launcher icon for
 * empty or failed URLs. instantiateItem builds a page and makes a tap open ClubActivity with that
 * place as an extra, and destroyItem removes the page.
 */
package com.lannonex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.ClubActivity;
import com.lannonex.items.PlaceData;
import com.lannonex.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class NearMeHeaderAdapter extends PagerAdapter{

	private Context context = null;
	private ArrayList<PlaceData> items = new ArrayList<PlaceData>() ;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	private String serverAddress = "";

	public NearMeHeaderAdapter(ArrayList<PlaceData> items, Context context) {
		// The list is kept by reference, so changes made by the caller or by addItem are visible
		// to both.
		this.items = items;
		this.context = context;
		serverAddress = context.getString(R.string.server_address);

		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true)

				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(80)).build();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	public void addItem(PlaceData item){
		// No notifyDataSetChanged follows, so a pager already showing this adapter does not learn
		// the new count from this call.
		items.add(item);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v = inflater.inflate(R.layout.near_me_header_layout_item, null);
		container.addView(v, 0);

		ImageView sponsoredImageView = (ImageView) v.findViewById(R.id.sponsored_place_imageView);

		// Places without images get no load call, so the view keeps whatever the inflated layout
		// shows.
		if(items.get(position).images != null && items.get(position).images.length > 0 ){
			imageLoader.displayImage(serverAddress + items.get(position).images[0], sponsoredImageView,
					options);
		}

		TextView placeName = (TextView) v.findViewById(R.id.near_me_header_text);
		AppUtils.setNormalTextFont(context, placeName);
		placeName.setText(items.get(position).name);
		
		RatingBar ratingBar = (RatingBar) v.findViewById(R.id.near_me_header_rating);
		ratingBar.setRating(items.get(position).stars);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(context, ClubActivity.class);
				// The place is looked up by the captured position at tap time, so it reflects the
				// list as it is then.
				intent.putExtra("keySelectedPlace", items.get(position));
				context.startActivity(intent);
			}
		});

		return v;
	}   

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
