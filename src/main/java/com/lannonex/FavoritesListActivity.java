package com.lannonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.adapters.PlacesListAdapter;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.FavoritesMultiChoiceModeListener;

/**
 * The stored favourite places; several can be checked and deleted at once.
 */
public class FavoritesListActivity extends BaseActivity {

	private PlacesListAdapter adapter = null;
	private TextView msgTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places_list);

		ListView placesListView = (ListView) findViewById(R.id.places_listview);
		msgTextView = (TextView) findViewById(R.id.msg_textview);
		adapter = new PlacesListAdapter(this, getLocation());
		placesListView.setAdapter(adapter);
		placesListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		placesListView.setMultiChoiceModeListener(new FavoritesMultiChoiceModeListener(this, placesListView));
		placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoritesListActivity.this, ClubActivity.class);
				intent.putExtra(ClubActivity.KEY_SELECTED_PLACE, adapter.getItem(position));
				startActivity(intent);
			}
		});

		initDrawerLayout(false, R.string.app_name, R.string.gen_favorites);
		getActionBar().setTitle(R.string.gen_favorites);
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Favorites");
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.clear();
		adapter.addAll(getFavoritePlaces());
		msgTextView.setText(R.string.msg_no_favorites);
		msgTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
