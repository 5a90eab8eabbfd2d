/*
 * Lists map category names with a check mark on each row; a category shows as checked unless its
 * name is in deselectedItems. selectDeselectItem toggles a name in that list and refreshes the
 * rows. The getter and setter hand the list itself in and out, so callers can save and restore the
 * selection.
 */
package com.lannonex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.utils.AppUtils;

import java.util.ArrayList;

public class MapCategoriesAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater = null;
	private ArrayList<String> deselectedItems = new ArrayList<String>();

	public MapCategoriesAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.map_category_item_layout, parent, false);
		}
		TextView categoryName = (TextView) convertView
				.findViewById(R.id.category_name_textview);
		AppUtils.setNormalTextFont(getContext(), categoryName);
		categoryName.setText(getItem(position));

		// Matching uses String equality, so two categories with the same name share one checked
		// state.
		if (deselectedItems.contains(getItem(position))) {
			convertView.findViewById(R.id.check_imageview).setVisibility(
					View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.check_imageview).setVisibility(
					View.VISIBLE);
		}

		return convertView;
	}

	public void selectDeselectItem(String item) {
		if (deselectedItems.contains(item)) {
			deselectedItems.remove(item);
		} else {
			deselectedItems.add(item);
		}
		notifyDataSetChanged();
	}

	public ArrayList<String> getDeselectedItems() {
		return deselectedItems;
	}

	public void setDeselectedItems(ArrayList<String> deselectedItems) {
		// No refresh happens here, so visible rows keep their old marks until the adapter next
		// redraws them.
		this.deselectedItems = deselectedItems;
	}
}
