/*
 * Shows a list of icons whose image URLs are the adapter's string items, each rewritten to request
 * a square image of the club_images_sizes dimension. The constructor resets and re-initialises the
 * shared ImageLoader singleton. It also builds display options that fall back to the launcher icon
 * for empty or failing URLs. getView then loads each rewritten URL into the row's ImageView.
 */
package com.lannonex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.example.mop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class IconImageAdapter extends ArrayAdapter<String> {
	
	private ImageLoader imageLoader = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options;
	
	public IconImageAdapter(Context context) {
		super(context, 0);
		
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Destroying the loader discards its earlier configuration, so the init call below takes
		// effect. Because the loader is a singleton, this also affects every other adapter that
		// uses it.
		imageLoader.destroy();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true)

				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(80)).build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
		ImageLoader.getInstance().init(configuration);
	}
	
	 @Override
	    public View getView(int position, View convertView,ViewGroup parent) {
	        // Read in pixels on every call, so the requested size follows the current resources.
	        final int iconSize =(int) getContext().getResources().getDimension(R.dimen.club_images_sizes);
	        View view ;
	        if (convertView == null) {
	            view = inflater.inflate(R.layout.icon_adapter_item, parent, false);
	        } else {
	            view = convertView;
	        }
	        ImageView icon = (ImageView) view.findViewById(R.id.club_icon_imageview);
	        
	        // E.g. "a?id=1&w=9" with size 96 becomes "a?id=1&w=96&h=96"; a URL without "&" is used
	        // as it is.
	        String url = getItem(position);
	        int sizeStart = url.indexOf("&");
	        String imageUrl = sizeStart < 0 ? url : url.substring(0, sizeStart) + "&w=" + iconSize + "&h=" + iconSize ;
	        
	        imageLoader.displayImage(imageUrl, icon, options);

	        return view;
	    }

}
