package com.lannonex.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.mop.R;
import com.lannonex.FavoritesListActivity;
import com.lannonex.adapters.PlacesListAdapter;
import com.lannonex.items.PlaceData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This listener is used when the user enters to the contextual action bar to multiple select an option
 * It contains the callbacks used to handle the user actions on it (like deleting favorites)
 * 
 */

public class FavoritesMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
	FavoritesListActivity host;
	ListView lv;
	ActionMode activeMode;
	
	public FavoritesMultiChoiceModeListener(FavoritesListActivity host, ListView lv) {
		this.host = host;
		this.lv = lv;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Inflate the menu for the CAB
	    MenuInflater inflater = host.getMenuInflater();
	    inflater.inflate(R.menu.favorites_multi_choice_mode, menu);
	    
	    //Set menu title
	    mode.setTitle(R.string.gen_favorites);
	    
	    // Kept so the listener knows whether a selection mode is open; cleared again in
	    // onDestroyActionMode.
	    activeMode = mode;
	    
	    //Set the adapter in MultiCheck mode
	    PlacesListAdapter placesAdapter = (PlacesListAdapter)lv.getAdapter();
	    // Selection left over from an earlier mode is cleared before multi-check turns on, so no
	    // stale positions carry over.
	    placesAdapter.getCheckedItems().clear();
	    placesAdapter.setMultipleCheckModeEnabled(true);
	    
	    return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		//Previous configuration is enough
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		switch (item.getItemId()) {
		
		case R.id.actionbar_delete:

			//When the delete button is pressed delete all the selected items
			//NOTE: delete from the highest position to the lowest to don't lose selection
			PlacesListAdapter placesAdapter = (PlacesListAdapter)lv.getAdapter();
			ArrayList<Integer> checkedItems = placesAdapter.getCheckedItems();
			// Sorting ascending and then walking from the end removes higher positions first, so
			// each removal leaves the lower positions still to be read valid. For positions [5, 1,
			// 3], 5 is removed, then 3, then 1.
			Collections.sort(checkedItems);
			
			int nItems = checkedItems.size();
			for(int i=nItems-1; i>=0; i--) {
				PlaceData pData = placesAdapter.getItem(checkedItems.get(i));
				// The favorite is removed from the host's store before the row leaves the adapter,
				// while pData is still at hand.
				host.addRemoveFavorite(pData, pData.cityName);
				placesAdapter.remove(pData);
			}

			placesAdapter.notifyDataSetChanged();
			//close action mode here
			mode.finish();
			
			break;

		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		//When finish the MultiChoice mode, set the adapter in SingleCheck mode and clean all the selection
	    PlacesListAdapter placesAdapter = (PlacesListAdapter)lv.getAdapter();
	    placesAdapter.getCheckedItems().clear();
	    placesAdapter.setMultipleCheckModeEnabled(false);
	    activeMode = null;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
			boolean checked) {

	    PlacesListAdapter placesAdapter = (PlacesListAdapter)lv.getAdapter();
	    // checkItem gets only the position, not the checked flag, so the adapter must keep its own
	    // state in step with the list view.
	    placesAdapter.checkItem(position);
		placesAdapter.notifyDataSetChanged();
		
	}

}
