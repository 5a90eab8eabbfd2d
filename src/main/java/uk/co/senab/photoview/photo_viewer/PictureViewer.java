/*
 * Shows the photos from the "images" extra in a ViewPager and keeps the caption under it in step
 * with the current page. Captions come from "imagesNames" and the action bar title from
 * "placeName".
 */
package uk.co.senab.photoview.photo_viewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.BaseActivity;
import com.lannonex.adapters.ImagePagerAdapter;
import com.lannonex.utils.AppUtils;

/**
 * The photos of a place, opened at "position", with the name of the shown photo under them.
 */
public class PictureViewer extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_viewer);

		// Captions are looked up by page position, so this array must be at least as long as the
		// images array.
		final String[] imagesNames = getIntent().getStringArrayExtra("imagesNames");
		final TextView nameTextView = (TextView) findViewById(R.id.picture_name_textview);
		AppUtils.setNormalTextFont(this, nameTextView);
		ViewPager pager = (ViewPager) findViewById(R.id.picture_pager);
		pager.setAdapter(new ImagePagerAdapter(getIntent().getStringArrayExtra("images"), this));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				nameTextView.setText(imagesNames[position]);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// The caption is set directly because moving to the page that is already current, such as
		// 0, fires no onPageSelected.
		nameTextView.setText(imagesNames[position]);

		initDrawerLayout(false, R.string.app_name, R.string.app_name);
		getActionBar().setTitle(getIntent().getStringExtra("placeName"));
	}
}
