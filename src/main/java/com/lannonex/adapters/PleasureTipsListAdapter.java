package com.lannonex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.Views.EllipsizingTextView;
import com.lannonex.items.PleasureTipsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * A {@link ArrayAdapter} to convert a {@link ArrayList} of {@link PleasureTipsItem.PleasureTipsItemInfo} in to {@link View} objects which can be added in a {@link ListView}  
 * @see PleasureTipsItem
 */
public class PleasureTipsListAdapter extends ArrayAdapter<PleasureTipsItem.PleasureTipsItemInfo>
{
    /**
     * A private member for {@link LayoutInflater} object which is used to create a new {@link View} object from "pleasure_tip_layout_item.xml" file
     */
    private LayoutInflater inflater = null;
    
    /**
     * A private member for {@link ImageLoader} object which is used to load image to "pleasure_tip_image" object
     */
    private ImageLoader imageLoader = null;
    
    /**
     * A private member holding the server address which is prefixed to the image paths
     */
    private String serverAddress = "" ;
    
    /**
     * A private member for {@link DisplayImageOptions} object which conforms to the property for display image
     */
    private DisplayImageOptions options;
    
    /**
     * Creates an instance of {@link PleasureTipsListAdapter} class.
     * @param context Application context as a {@link Context} object
     */
    public PleasureTipsListAdapter(Context context)
    {
        // A resource id of 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        
        // Get singleton instance of ImageLoader
        imageLoader = ImageLoader.getInstance();
        
        this.serverAddress = context.getString(R.string.server_address);
        
        // Unlike the places list, this adapter keeps images out of memory cache and uses the
        // launcher icon for empty or failed loads.
        options = 
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .resetViewBeforeLoading(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(80))
                        .build();
        
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        
        // Initialize ImageLoader with configuration
        imageLoader.init(config);
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get required View object. If cached one is not available then create new one and initialize the View as well
        convertView = (convertView == null) ? inflater.inflate(R.layout.pleasure_tip_layout_item, parent, false) : convertView;

        // Get the pleasure tip item for index position
        PleasureTipsItem.PleasureTipsItemInfo pleasureItem = getItem(position);

        // Variable declaration and initialization for required views
        EllipsizingTextView descriptionView = (EllipsizingTextView) convertView.findViewById(R.id.pleasure_tip_description_text);
        TextView nameView = (TextView) convertView.findViewById(R.id.pleasure_tip_name_textview);
        // Ellipsizing is set on every bind so recycled and fresh rows behave the same, capping the
        // tip at four lines ending in an ellipsis.
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setMaxLines(4);
        // Initialize each view with required information
       
        nameView.setText(pleasureItem.title);
        
        descriptionView.setText(pleasureItem.tip);
        
        
        // Only the first image is shown; with none, the row shows the empty-uri image instead of
        // an old one.
        if (pleasureItem.images != null && pleasureItem.images.size() > 0)
        {
            // No listener is passed, so load failures are handled only by the fallback image.
            imageLoader.displayImage(serverAddress + pleasureItem.images.get(0).url, (ImageView) convertView.findViewById(R.id.pleasure_tip_image), options);
        } else {
            imageLoader.displayImage(null, (ImageView) convertView.findViewById(R.id.pleasure_tip_image), options);
        }
        
        // Return the view object
        return convertView;
    }
    
}
