/*
 * Builds the navigation drawer menu: eight text entries, each given the normal app font and wired
 * to close the host's drawer and open its screen. onCreateView only inflates the layout;
 * onActivityCreated then looks up the views and attaches listeners, and onResume resets every
 * label from string resources, which depends on that lookup having run first. Every listener
 * ignores taps while the activity is missing or finishing. The security, explore, near-me and map
 * entries skip navigation when the host already shows that screen. Near-me shows an info dialog
 * instead when no location or no nearby places are known.
 */
package com.lannonex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.BaseActivity;
import com.lannonex.ExploreActivity;
import com.lannonex.GetMoreActivity;
import com.lannonex.LeavFeedbackActivity;
import com.lannonex.MapActivity;
import com.lannonex.PleasureTipsActivity;
import com.lannonex.SecurityActivity;
import com.lannonex.SettingsActivity;
import com.lannonex.near_me.NearMeActivity;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;

public class NavigationFragment extends Fragment {

    /**
     * All eight stay null until onActivityCreated looks them up, and updateTexts uses them without
     * null checks.
     */
    private TextView txtSecurity = null;
    private TextView txtExplore = null;
    private TextView txtNearMe = null;
    private TextView txtMap = null;
    private TextView txtContactUs = null;
    private TextView txtSettings = null;
    private TextView txtPleasureTips = null;
    private TextView txtGetMore = null;

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated in the fragment lifecycle, so the fields are
        // already set here.
        updateTexts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself; views are looked up
        // later through getView().
        final View parent = inflater.inflate(R.layout.navigation_fragment_layout, container, false);

        return parent;
    }

    /**
     * Public, so other code can refresh the labels, but calling it before onActivityCreated throws
     * NullPointerException on the unset fields.
     */
    public void updateTexts() {
        txtSecurity.setText(R.string.title_activity_security);
        txtExplore.setText(R.string.title_activity_explore);
        txtNearMe.setText(R.string.title_activity_near_me);
        txtMap.setText(R.string.title_activity_map);
        txtContactUs.setText(R.string.title_activity_leav_feedback);
        txtSettings.setText(R.string.title_activity_settings);
        txtPleasureTips.setText(R.string.title_activity_pleasure_tips);
        txtGetMore.setText(R.string.title_activity_get_more);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the layout inflated by onCreateView, which has already run by this
        // point.
        final View parent = getView();
        final Activity activity = getActivity();
        txtSecurity = (TextView) parent.findViewById(R.id.navigation_btn_security);
        txtExplore = (TextView) parent.findViewById(R.id.navigation_btn_explore);
        txtNearMe = (TextView) parent.findViewById(R.id.navigation_btn_near_me);
        txtMap = (TextView) parent.findViewById(R.id.navigation_btn_map);
        txtContactUs = (TextView) parent.findViewById(R.id.navigation_btn_contact_us);
        txtSettings = (TextView) parent.findViewById(R.id.navigation_btn_settings);
        txtPleasureTips = (TextView) parent.findViewById(R.id.navigation_btn_pleasure_tips);
        // The get-more entry is the view with id navigation_btn_shop.
        txtGetMore = (TextView) parent.findViewById(R.id.navigation_btn_shop);
        AppUtils.setNormalTextFont(activity, txtSecurity);
        AppUtils.setNormalTextFont(activity, txtExplore);
        AppUtils.setNormalTextFont(activity, txtNearMe);
        AppUtils.setNormalTextFont(activity, txtMap);
        AppUtils.setNormalTextFont(activity, txtContactUs);
        AppUtils.setNormalTextFont(activity, txtSettings);
        AppUtils.setNormalTextFont(activity, txtPleasureTips);
        AppUtils.setNormalTextFont(activity, txtGetMore);

        txtSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    // The drawer is closed only when the host is a BaseActivity; navigation still
                    // happens for other hosts.
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    // Class names are compared so that tapping the entry for the screen already
                    // shown does not stack a second copy of it.
                    if (!(activity.getClass().getName().equals(SecurityActivity.class.getName()))) {
                        final Intent intent = new Intent(getActivity(), SecurityActivity.class);
                        startActivity(intent);
                    }

                }
            }
        });
        txtExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    if (!(activity.getClass().getName().equals(ExploreActivity.class.getName()))) {
                        final Intent intent = new Intent(getActivity(), ExploreActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        txtNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    // Near-me proceeds unless the host is NearMeActivity showing the KEY_NEAR_ME
                    // page; a missing KEY_LOAD_PAGE extra defaults to KEY_NEAR_ME, so a
                    // NearMeActivity started without it counts as already on that page.
                    if (!(activity.getClass().getName().equals(NearMeActivity.class.getName()))
                            || (NearMeActivity.KEY_NEAR_ME != activity.getIntent().getIntExtra(NearMeActivity.KEY_LOAD_PAGE, NearMeActivity.KEY_NEAR_ME))) {
                        // This branch needs the host to be a BaseActivity. A null location shows
                        // the no-location dialog; otherwise a near-me count of 0 shows the
                        // no-places dialog; only with both present does NearMeActivity start.
                        if (null == ((BaseActivity)getActivity()).getLocation())
                            OSUtils.showInfoDialog(getActivity(), getString (R.string.msg_near_me_no_location_title)
                                    , getString(R.string.msg_near_me_no_location_message));
                        else if (((BaseActivity) getActivity()).getNearMeCount() == 0)
                            OSUtils.showInfoDialog(getActivity(), getString (R.string.msg_near_me_no_places_title)
                                    , getString(R.string.msg_near_me_no_places_message));
                        else {
                            final Intent intent = new Intent(getActivity(), NearMeActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        txtMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    // Proceeds when the host is another screen, or when it is MapActivity whose
                    // "mapOpenType" extra is 1 or absent (the default is 1); a MapActivity with
                    // any other value ignores the tap.
                    if (!(activity.getClass().getName().equals(MapActivity.class.getName()))
                            || (1 == activity.getIntent().getIntExtra("mapOpenType", 1))) {
                        final Intent intent = new Intent(getActivity(), MapActivity.class);
                        // The started map always gets OPEN_TYPE_CITY_MAP, whatever type the
                        // current map had.
                        intent.putExtra(MapActivity.KEY_MAP_OPEN_TYPE, MapActivity.OPEN_TYPE_CITY_MAP);
                        startActivity(intent);
                    }
                }
            }
        });
        txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    // This entry and the three below have no current-screen check, so tapping one
                    // from its own screen starts another instance.
                    final Intent intent = new Intent(getActivity(), LeavFeedbackActivity.class);
                    startActivity(intent);
                }
            }
        });
        txtSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    final Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });
        txtPleasureTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    final Intent intent = new Intent(getActivity(), PleasureTipsActivity.class);
                    startActivity(intent);
                }
            }
        });
        txtGetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).closeDrawer();
                    final Intent intent = new Intent(getActivity(), GetMoreActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
