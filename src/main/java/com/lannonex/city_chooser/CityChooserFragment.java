/*
 * Shows one city card: it fills a layout with the city's photo, name and per-category place counts
 * from a CityChooserItem.CityInfo. Tapping the card stores the city on the host activity and
 * restarts the task at either the near-me or the explore screen. The item can arrive before or
 * after the view exists, and whichever comes second triggers the binding through initFragment.
 */
package com.lannonex.city_chooser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.BaseActivity;
import com.lannonex.ExploreActivity;
import com.lannonex.items.CityChooserItem;
import com.lannonex.near_me.NearMeActivity;
import com.lannonex.utils.AppUtils;

public class CityChooserFragment extends Fragment {
    /**
     * Set through setCityChooserItem; while it is null the card stays unbound and taps on it do
     * nothing.
     */
    private CityChooserItem.CityInfo cityChooserItem = null; // init on setter.
    private boolean returnResult = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_city_chooser, container, false);
        // Binds here only when the item was supplied before the view existed; otherwise
        // setCityChooserItem binds it once it is called.
        if (null != cityChooserItem)
            initFragment(cityChooserItem, parentView);
        // The whole inflated card is the click target, not a single button inside it.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cityChooserItem) {
                    final Activity activity = getActivity();
                    if (null != activity && !activity.isFinishing()) {
                        ((BaseActivity) activity).setCityInfo(cityChooserItem.id, cityChooserItem.name);
                        Intent intent;
                        // Near-me needs both a known location and at least one nearby place; a
                        // null location or a count of 0 sends the user to the explore screen
                        // instead.
                        if (null != ((BaseActivity) getActivity()).getLocation()
                                && ((BaseActivity) getActivity()).getNearMeCount() > 0) {
                            intent = new Intent(activity, NearMeActivity.class);
                        }else {
                            intent = new Intent(activity, ExploreActivity.class);
                        }
                        // NEW_TASK together with CLEAR_TASK finishes every activity in the current
                        // task, so the started screen becomes the only one and Back does not
                        // return to the chooser.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
        return parentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on a fresh start, so the flag keeps its default of false.
        if (null != savedInstanceState)
            returnResult = savedInstanceState.getBoolean("returnResult");
    }

    public void setCityChooserItem(CityChooserItem.CityInfo cityChooserItem) {
        this.cityChooserItem = cityChooserItem;
        // getView() is null until onCreateView has returned; in that case binding is left to
        // onCreateView.
        final View root = getView();
        if (null != root)
            initFragment(cityChooserItem, root);
    }

    private void initFragment(CityChooserItem.CityInfo item, View root) {
        final String cityName = item.name;
        Drawable bgDrawable = null;
        // The photo is picked by a case-insensitive match of the name against three string
        // resources; a name matching none leaves bgDrawable null, which clears the image view
        // below.
        if (getString(R.string.bangkok).equalsIgnoreCase(cityName))
            bgDrawable = getResources().getDrawable(R.drawable.photo_bangkok);
        else if (getString(R.string.pattaya).equalsIgnoreCase(cityName))
            bgDrawable = getResources().getDrawable(R.drawable.photo_pattaya);
        else if (getString(R.string.phuket).equalsIgnoreCase(cityName))
            bgDrawable = getResources().getDrawable(R.drawable.photo_phuket);

        TextView cityNameTextView = (TextView) root.findViewById(R.id.city_name_textview);
        TextView clubsCountTextView = (TextView) root.findViewById(R.id.clubs_count_textview);
        TextView barsCountTextView = (TextView) root.findViewById(R.id.bars_count_textview);
        TextView massagesCountTextView = (TextView) root.findViewById(R.id.massages_count_textview);
        TextView redLightsTextView = (TextView) root.findViewById(R.id.red_lights_count_textview);
        TextView hotelsCountTextView = (TextView) root.findViewById(R.id.hotels_count_textview);
        final Activity activity = getActivity();
        // Views are filled only while an activity is attached and not finishing, because the font
        // helpers need the activity.
        if (null != activity && !activity.isFinishing()) {
            AppUtils.setActionBarFont(activity, cityNameTextView);
            AppUtils.setNormalTextFont(activity, clubsCountTextView);
            AppUtils.setNormalTextFont(activity, barsCountTextView);
            AppUtils.setNormalTextFont(activity, massagesCountTextView);
            AppUtils.setNormalTextFont(activity, redLightsTextView);
            AppUtils.setNormalTextFont(activity, hotelsCountTextView);
            ((ImageView) root.findViewById(R.id.city_chooser_image)).setImageDrawable(bgDrawable);

            // String.valueOf turns a null name into the text "null" instead of throwing.
            cityNameTextView.setText(String.valueOf(item.name));
            // Each count is shown as a label, a line break and the number, so 12 clubs shows as
            // "clubs" above "12".
            clubsCountTextView.setText("clubs\n" + String.valueOf(item.places.clubs));
            barsCountTextView.setText("bars\n" + String.valueOf(item.places.bars));
            massagesCountTextView.setText("massage\n" + String.valueOf(item.places.massage));
            redLightsTextView.setText("red lights\n" + String.valueOf(item.places.redLights));
            hotelsCountTextView.setText("hotels\n" + String.valueOf(item.places.hotels));
        }
    }

}
