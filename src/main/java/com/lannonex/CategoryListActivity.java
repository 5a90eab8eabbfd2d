/*
 * Lists the subcategories passed in the intent that have at least one place, titled with the
 * passed category name. Tapping a row opens PlacesListActivity with that subcategory's places. The
 * drawer is set up without a toggle, so the home button closes the screen.
 */
package com.lannonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lannonex.adapters.CategoriesAdapter;
import com.lannonex.items.NearMeResponseItem.SubCategory;
import com.lannonex.utils.AnaliticUtils;

import java.util.ArrayList;

public class CategoryListActivity extends BaseActivity {
	
	public static final String KEY_CATEGORIES_LIST = "categoriesList";
	public static final String KEY_CATEGORY_NAME = "categoryName";
	
	private ListView categoriesListView = null;
	private CategoriesAdapter adapter = null;
	
	private String categoryId = "";
	private String categoryName = "";
	
	private Gson gson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);
		
		categoriesListView = (ListView) findViewById(R.id.categories_listview);
		
		// This is null when the extra is missing; the list then stays empty.
		ArrayList<SubCategory> categoryList = getIntent().getParcelableArrayListExtra(KEY_CATEGORIES_LIST);
		adapter = new CategoriesAdapter(getApplicationContext());
		
		gson = new GsonBuilder().create();
		
		if (categoryList != null)
		{
			for (int j = 0; j < categoryList.size(); j++) {
				SubCategory sc = categoryList.get(j);
				
				// Subcategories with null or empty places are left out, so every row opens a
				// non-empty list.
				if (sc.places != null && sc.places.size() > 0) {
					adapter.add(sc);
				}
			}
		}
		
		categoriesListView.setAdapter(adapter);

		// Called after setContentView, because initDrawerLayout looks up the drawer view in the
		// layout.
		initDrawerLayout(false, R.string.app_name, R.string.app_name);
		
		categoryName = getIntent().getStringExtra(KEY_CATEGORY_NAME);

		centerActionBarTitle();
		// A missing or empty name keeps the default title and logs the event as "Categories".
		if (categoryName != null && !"".equals(categoryName)) {
			getActionBar().setTitle(categoryName);
			AnaliticUtils.trackEvent(this, this.getClass().getSimpleName(), categoryName);
		}else {
			AnaliticUtils.trackEvent(this, this.getClass().getSimpleName(), "Categories");
		}
		
		categoriesListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), PlacesListActivity.class);
				// The position indexes the adapter, which holds only the filtered subcategories,
				// not the raw intent list.
				intent.putExtra("placesList", adapter.getItem(position).places);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.category_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
