package com.lannonex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.mop.R;
import com.google.android.gms.maps.model.LatLng;
import com.lannonex.items.PlaceData;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * A {@link ArrayAdapter} to convert a {@link ArrayList} of {@link PlaceData} in to {@link View} objects which can be added in a {@link ListView}
 *  @see PlaceData
 */
public class PlacesListAdapter extends ArrayAdapter<PlaceData> 
{
    /**
     * A private member for {@link LayoutInflater} object which is used to create a new {@link View} object from "place_list_item_layout.xml" file
     */
    private LayoutInflater inflater = null;
    
    /**
     * A private member for {@link ImageLoader} object which is used to load image to "place_image_view" object
     */
    private ImageLoader imageLoader = null;
    
    /**
     * A private member holding the server address which is prefixed to the image paths
     */
    private String serverAddress = "" ;
    
    /**
     * A private member for {@link ImageLoadingListener} object which is used to scale the image after loading is complete
     */
    private ImageLoadingListener imageLoadingListener = null;
    
    /**
     * A private member which holds the display width used to scale the loaded images
     */
    private int pagerWidth = 0 ;
    
    /**
     * A private member which holds the 16:9 height derived from the display width
     */
    private int pagerHeight = 0 ;
    
    /**
     * A private member to check it checkbox views needs to be displayed or not 
     */
    private boolean isMultipleCheckMode = false;
    
    /**
     * A member to hold the selected rating to be shown in the list items
     */
    public int selectedRating = 1;
    
    /**
     * A private member which holds a list of integers which represents the positions of all checked items
     */
    private ArrayList<Integer> checkedItems = new ArrayList<>();
    
    private LatLng location = null;
    
    /**
     * A private member for {@link DisplayImageOptions} object which conforms to the property for display image
     */
    private DisplayImageOptions options;
    
    
    /**
     * Values accepted by setSelectedRating; each shows only the matching RatingBar.
     */
    public static final  int SHOW_RATE_STARS = 1;
    public static final  int SHOW_RATE_GIRLS = 2;
    public static final  int SHOW_RATE_COST = 3;
    public static final  int SHOW_RATE_SECURITY = 4;
    /**
     * Creates an instance of {@link PlacesListAdapter} class.
     * @param context The hosting {@link Activity}
     * @param location Location used to compute the distance to each place, may be {@code null}
     */
    public PlacesListAdapter(Activity context, LatLng location)
    {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        
        // May be null, in which case no distances are computed.
        this.location = location;
        
        // Image paths from the data are relative and are appended to this address.
        this.serverAddress = context.getString(R.string.server_address);
        
        // Get singleton instance of ImageLoader
        imageLoader = ImageLoader.getInstance();
        
        options = 
                new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        
        pagerWidth = OSUtils.getDisplayWidth(context);

        // Integer math gives a 16:9 height rounded down, e.g. a 1080 px width yields 607 px, not
        // 607.5.
        pagerHeight = (pagerWidth * 9)/16;

        // Initialize ImageLoader with configuration
        imageLoader.init(config);
        
        imageLoadingListener = new ImageLoadingListener()
        {
            
            @Override
            public void onLoadingStarted(String uri, final View view)
            {
            }
            
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason)
            {
            }
            
            @Override
            public void onLoadingComplete(String uri, final View view, Bitmap loadedImage)
            {
                // Scale the loaded image to fit the display width
                if (loadedImage != null)
                {
                    ImageView imageView = (ImageView) view;
                    Matrix matrix = new Matrix();
                    // The factor maps the bitmap's own width onto the display width, e.g. a 540 px
                    // wide bitmap on a 1080 px display gives 2.0 on both axes so the aspect ratio
                    // is kept. A bitmap of width zero would make this infinite.
                    float scaleFactor = ((float) pagerWidth / loadedImage.getWidth()) ;
                    matrix.postScale(scaleFactor,scaleFactor);
                    // The matrix takes effect only if the ImageView's scale type is MATRIX; the
                    // layout decides that.
                    imageView.setImageMatrix(matrix);
                }
                
                
            }
            
            @Override
            public void onLoadingCancelled(String uri, View view)
            {

                
            }
        };
    }
    
    public void setMultipleCheckModeEnabled(boolean enabled)
    {
        isMultipleCheckMode = enabled;
        // Rows are redrawn so every visible checkbox picks up the new visibility.
        notifyDataSetChanged();
    }
    
    /**
     * Toggles the position: a second call on the same position unchecks it, so the list never
     * holds duplicates. The view is not refreshed here.
     */
    public void checkItem(int position)
    {
        if(checkedItems.contains(position)){
            // The cast to Integer selects remove(Object); without it remove(int) would drop the
            // element at that index instead.
            checkedItems.remove((Integer)position);
        }else{
            checkedItems.add(position);
        }
    }
    
    /**
     * Expects one of the SHOW_RATE_ constants; the next getView applies it.
     */
    public void setSelectedRating(int rating){
        selectedRating = rating;
    }
    
    public String getDistance(LatLng location1, LatLng location2){
        Location locationA = new Location("A");
        locationA.setLatitude(location1.latitude);
        locationA.setLongitude(location1.longitude);
        
        Location locationB = new Location("B");
        locationB.setLatitude(location2.latitude);
        locationB.setLongitude(location2.longitude);
        
        double distance = locationA.distanceTo(locationB);
        
        String distanceString;
        // Only distances strictly over 1000 metres switch to kilometres, e.g. 2345.6 m shows as
        // 2.35 km; exactly 1000 stays in metres.
        if(distance > 1000){
            // String.format uses the default locale, so the decimal separator may be a comma on
            // some devices.
            distanceString = String.format("%.2f",(distance/1000)) + " km";
        }else{
            // Below or at 1000 metres whole metres are shown, e.g. 31 m.
            distanceString = String.format("%.0f", distance) + " m";
        }
        
        return distanceString;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get required View object. If cached one is not available then create new one and initialize the View as well
        convertView = (convertView == null) ? inflater.inflate(R.layout.place_list_item_layout, parent, false) : convertView;
        
        // Set visibility of checkbox view based on multi check enabled or not
        if(isMultipleCheckMode){
            convertView.findViewById(R.id.check_place_checkbox).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.check_place_checkbox).setVisibility(View.GONE);
        }
        
        // Get the place item for index position
        PlaceData placeItem = getItem(position);

        // Variable declaration and initialization for required views
        TextView placeNameView = (TextView) convertView.findViewById(R.id.place_name_textview);
        TextView subCategoryNameView = (TextView) convertView.findViewById(R.id.subcategory_name_textview);
        TextView placeDistanceView = (TextView) convertView.findViewById(R.id.place_distance_textview);
        CheckBox recycleCheckBox = (CheckBox) convertView.findViewById(R.id.check_place_checkbox);
        
        // Initialize each view with required information
       
        placeNameView.setText(placeItem.name);
        
        // Set normal text  font to required views
        AppUtils.setNormalTextFont(getContext(), placeNameView);
        AppUtils.setNormalTextFont(getContext(), subCategoryNameView);
        
        // Checked state is keyed by list position, so it follows positions, not places, if the
        // data is reordered.
        boolean setChecked = checkedItems.contains(position);
        
        placeNameView.setSelected(setChecked);
        subCategoryNameView.setSelected(setChecked);
        recycleCheckBox.setChecked(setChecked);
        
        subCategoryNameView.setText(placeItem.subCategoryName);
        
        // These four checks are independent; a value outside 1 to 4 changes no bar, leaving the
        // recycled row's visibility as it was.
        if(selectedRating == SHOW_RATE_STARS){
            
            ((RatingBar) convertView.findViewById(R.id.place_stars_bar)).setRating(placeItem.stars);
            
            convertView.findViewById(R.id.place_stars_bar).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.place_girls_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_cost_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_security_bar).setVisibility(View.GONE);
            
        }
        
        if(selectedRating == SHOW_RATE_GIRLS){
            
            ((RatingBar) convertView.findViewById(R.id.place_girls_bar)).setRating(placeItem.girls);
            
            convertView.findViewById(R.id.place_girls_bar).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.place_cost_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_security_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_stars_bar).setVisibility(View.GONE);
            
        }
        
        if(selectedRating == SHOW_RATE_COST){
            
            ((RatingBar) convertView.findViewById(R.id.place_cost_bar)).setRating(placeItem.cost);
            
            convertView.findViewById(R.id.place_cost_bar).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.place_security_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_girls_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_stars_bar).setVisibility(View.GONE);
            
        }
        
        if(selectedRating == SHOW_RATE_SECURITY){
            
            ((RatingBar) convertView.findViewById(R.id.place_security_bar)).setRating(placeItem.security);
            
            convertView.findViewById(R.id.place_security_bar).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.place_cost_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_girls_bar).setVisibility(View.GONE);
            convertView.findViewById(R.id.place_stars_bar).setVisibility(View.GONE);
            
        }
        
        // Distance is shown only when both the user location and a "lat,lng" string are present;
        // otherwise the row shows none.
        placeDistanceView.setText("");
        if(location != null && placeItem.location != null && placeItem.location.contains(",")){
            String locations[] = placeItem.location.split(",");
            
            // Exactly one comma is required; a value like "1,2,3" is skipped.
            if(locations.length == 2){
                // Double.valueOf throws NumberFormatException for a non-numeric part, which would
                // abort the whole row.
                LatLng placeLocation = new LatLng(Double.valueOf(locations[0]), Double.valueOf(locations[1]));
                String distanceStr = getDistance(location, placeLocation);
                placeDistanceView.setText(distanceStr);
            }
        }

        // With no images the recycled ImageView is cleared, so it keeps no other place's picture.
        if (getItem(position).images != null && getItem(position).images.length> 0 )
        {
            imageLoader.displayImage(serverAddress + getItem(position).images[0], (ImageView) convertView.findViewById(R.id.place_image_view), options, imageLoadingListener);
        } else {
            imageLoader.displayImage(null, (ImageView) convertView.findViewById(R.id.place_image_view), options);
        }
        
        // Return the view object
        return convertView;
    }
    
    /**
     * Returns the live list, so changes by the caller alter the adapter's checked state.
     */
    public ArrayList<Integer> getCheckedItems(){
        return checkedItems;
    }
}
