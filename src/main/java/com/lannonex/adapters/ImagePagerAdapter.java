/*
 * Supplies full-width image pages to a ViewPager, one page per image path, each loaded from the
 * server_address resource plus the path. The constructor copies the paths into a growable list,
 * prepares the shared ImageLoader and computes a 16:9 page size from the display width. A loading
 * listener scales each finished bitmap so its width matches the page. instantiateItem inflates a
 * page, starts the load and routes taps to an optional AdapterView.OnItemClickListener;
 * destroyItem removes the page again.
 */
package com.lannonex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.mop.R;
import com.lannonex.utils.OSUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;

public class ImagePagerAdapter extends PagerAdapter {
	private ArrayList<String> items ;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	private String serverAddress = "";
	private ImageLoadingListener imageLoadingListener = null;
	private AdapterView.OnItemClickListener onItemClickListener = null;
	private int pagerWidth = 0;
	private int pagerHeight = 0;
	 

	public ImagePagerAdapter(String[] items, Activity activity) {
		// Arrays.asList returns a fixed-size list, so this copy is what lets addItem append paths.
		this.items = new ArrayList<String>(Arrays.asList(items));
		this.activity = activity;
		
		serverAddress = activity.getString(R.string.server_address);
		
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()

		.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(80)).build();
		
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity).build();
		ImageLoader.getInstance().init(configuration);
		
		pagerWidth = OSUtils.getDisplayWidth(activity);
		// Height keeps a 16:9 ratio to the display width; e.g. 1080 wide gives 607 high, as integer
		// division drops the fraction.
		pagerHeight	= pagerWidth * 9 / 16;
	imageLoadingListener = new SimpleImageLoadingListener() {
			
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(loadedImage != null){
				Matrix matrix = new Matrix();
				// Both axes use page width over bitmap width. For example, a 540 px wide bitmap on
				// a 1080 px page gets a factor of 2.0, which doubles its height as well.
				float scale = (float) pagerWidth / loadedImage.getWidth();
				matrix.postScale(scale, scale);
				((ImageView)view).setImageMatrix(matrix);
			}
		   }
		};
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so comparing identity is
		// enough.
		return view == object;
	}
	public void addItem(String url){
		items.add(url);
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v = inflater.inflate(R.layout.image_pager_layout_item, container, false);
		container.addView(v, 0);
		
		ImageView pagerImageView = (ImageView) v.findViewById(R.id.image_pager_imageView);
		System.out.println("serverAddress + items.get(position) = " + serverAddress + items.get(position));
		if(items.size() > 0){
		// Null paths leave the page without an image rather than loading just the server address.
		if(items.get(position) != null){
			imageLoader.displayImage( serverAddress + items.get(position) , pagerImageView, options, imageLoadingListener);
		}
		}
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				if(onItemClickListener != null){
					// There is no AdapterView here, so the parent is passed as null and the page
					// position is passed both as the position and as the id.
					onItemClickListener.onItemClick(null, clickedView, position, position);
				}
			}
		});
		
		return v;
	}   
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
}
