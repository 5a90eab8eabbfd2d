/*
 * Shows a swipeable set of city pages with a dot indicator, rebuilt from the city statistics each
 * time the screen resumes, and passes on whether choosing a city should return a result.
 */
package com.lannonex;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.mop.R;
import com.lannonex.Views.CirclePageIndicator;
import com.lannonex.city_chooser.CityChooserPagerAdapter;
import com.lannonex.items.CityChooserItem;
import com.lannonex.utils.AnaliticUtils;

public class CityChooserActivity extends BaseActivity
{
	/**
	 * Intent extra read in onCreate; when it is absent, returnResult stays false.
	 */
	public static final String KEY_GET_CITY_AND_RETURN_RESULT = "getCityReturnResult";
	private PagerAdapter mPagerAdapter;
	private ViewPager viewPager = null;
	private CirclePageIndicator indicator;
	private boolean returnResult = false;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_chooser);
		viewPager = (ViewPager) findViewById(R.id.city_chooser_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.city_chooser_indicator);
		
		AnaliticUtils.trackEvent(this, this.getClass().getSimpleName(), "");
		
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		returnResult = getIntent().getBooleanExtra(KEY_GET_CITY_AND_RETURN_RESULT, false);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		CityChooserItem cityStats = getCityStats();
		// onCreate always runs before onResume, so returnResult is already set when the adapter is
		// rebuilt here on every resume.
		mPagerAdapter = new CityChooserPagerAdapter(getFragmentManager(), cityStats.data.cityInfos, returnResult);
		viewPager.setAdapter(mPagerAdapter);
		// Bound after setAdapter, so the indicator gets a pager that already holds the new
		// adapter.
		indicator.setViewPager(viewPager);
		getActionBar().setTitle(R.string.title_activity_choose_city);
	}
}
