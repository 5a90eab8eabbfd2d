/*
 * Binds one row per NearMeAdapterItem: a title and a horizontal strip of that item's places.
 * getView reuses row views through a ViewHolder stored in the view tag. On every bind it builds a
 * fresh OrganisationsHorisontalAdapter and fresh click listeners for the current position, since a
 * recycled row may have shown another item. Tapping the title opens PlacesListActivity with the
 * whole place list, and tapping a place opens ClubActivity with that place.
 */
package com.lannonex.near_me;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.example.mop.R;
import com.lannonex.ClubActivity;
import com.lannonex.PlacesListActivity;
import com.lannonex.adapters.OrganisationsHorisontalAdapter;
import com.lannonex.items.PlaceData;
import com.lannonex.utils.AppUtils;

public class NearMeAdapter extends ArrayAdapter<NearMeAdapterItem> {
	
	private LayoutInflater inflater = null;
	private Activity activity = null;
	
	private class ViewHolder {
		public HorizontalListView horizontalListView = null;
		public TextView categoryTextView = null;
	}
	
	private boolean isNearMeOpened = false;

	public NearMeAdapter(Activity context, boolean isNearMeOpened) {
		// Passes 0 as the layout resource because getView inflates its own row layout.
		super(context, 0);
		this.isNearMeOpened = isNearMeOpened;
		activity = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.near_me_adapter_item_layout, parent, false);
			holder = new ViewHolder();
			holder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.near_me_item_horizontal_listview);
			holder.categoryTextView = (TextView) convertView.findViewById(R.id.near_me_item_title_textview);
			AppUtils.setNormalTextFont(getContext(), holder.categoryTextView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrganisationsHorisontalAdapter organisationsAdapter = new OrganisationsHorisontalAdapter(getContext());
		
		for(PlaceData place : getItem(position).places) {
			organisationsAdapter.add(place);
		}
		
		holder.horizontalListView.setAdapter(organisationsAdapter);
		NearMeAdapterItem item = getItem(position);
		// A row with no title falls back to its first sub-category's name, so such a row needs at
		// least one sub-category.
		if(item.categoryName == null || "".equals(item.categoryName)){
			item.categoryName = item.subCategories.get(0).name;
		}
		holder.categoryTextView.setText(item.categoryName);
		holder.categoryTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlacesListActivity.class);
				intent.putExtra("placesList", getItem(position).places);
				getContext().startActivity(intent);
			}
		});
		
		holder.horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int placeNumber, long id) {
				Intent intent = new Intent(activity, ClubActivity.class);
				// placeNumber indexes the strip, which holds the item's places in the same order,
				// so it picks the tapped place.
				intent.putExtra("keySelectedPlace", getItem(position).places.get(placeNumber));
				activity.startActivity(intent);
			}
		});
		

		return convertView;
	}
}
