/*
 * Backs a ViewPager with one CityChooserFragment per city. It gathers the page adds and removals
 * of each update into a single FragmentTransaction, which finishUpdate commits.
 */
package com.lannonex.city_chooser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lannonex.items.CityChooserItem;

import java.util.ArrayList;

/**
 * One CityChooserFragment per city, added to and removed from the pager through the given
 * FragmentManager.
 */
public class CityChooserPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final ArrayList<CityChooserItem.CityInfo> cities;
	private final boolean returnResult;
	/**
	 * Open from the first instantiateItem or destroyItem of an update until the finishUpdate that
	 * commits it, and null otherwise.
	 */
	private FragmentTransaction transaction = null;

	public CityChooserPagerAdapter(FragmentManager fragmentManager, ArrayList<CityChooserItem.CityInfo> cities, boolean returnResult) {
		this.fragmentManager = fragmentManager;
		this.cities = cities;
		this.returnResult = returnResult;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		CityChooserFragment fragment = new CityChooserFragment();
		fragment.setCityChooserItem(cities.get(position));
		// The fragment goes into the pager's own container, tagged "city" plus its position.
		transaction.add(container.getId(), fragment, "city" + position);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// commitAllowingStateLoss lets the commit go through even after the activity state was
			// saved. executePendingTransactions then creates the fragment views at once, so
			// isViewFromObject can match them.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
