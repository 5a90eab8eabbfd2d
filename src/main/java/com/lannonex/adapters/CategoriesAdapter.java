/*
 * Fills each subcategory row with the subcategory's name and the number of its places, and
 * inflates the row layout only when the list has no view to reuse.
 */
package com.lannonex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.items.NearMeResponseItem.SubCategory;
import com.lannonex.utils.AppUtils;

/**
 * Subcategory rows: name and places count.
 */
public class CategoriesAdapter extends ArrayAdapter<SubCategory> {

	private LayoutInflater inflater = null;

	public CategoriesAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the layout. Fonts and texts are still set on every call
		// because the row may have shown another item before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_list_item, parent, false);
		}
		TextView nameTextView = (TextView) convertView.findViewById(R.id.category_name_textview);
		TextView countTextView = (TextView) convertView.findViewById(R.id.places_count_textview);
		AppUtils.setNormalTextFont(getContext(), nameTextView);
		AppUtils.setNormalTextFont(getContext(), countTextView);
		nameTextView.setText(getItem(position).name);
		// String.valueOf is needed because passing the int itself would make setText treat it as a
		// string resource id.
		countTextView.setText(String.valueOf(getItem(position).places.size()));
		return convertView;
	}
}
