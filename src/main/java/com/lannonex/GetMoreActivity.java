package com.lannonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.lannonex.billing.IabHelper;
import com.lannonex.billing.IabResult;
import com.lannonex.billing.Purchase;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.AppUtils;

/**
 * The shop for the two packages the app knows: "4" activates the tips, "1" the extra content.
 */
public class GetMoreActivity extends BaseActivity {

	static final int RC_REQUEST = 10002;
	private static final String[] PACKAGES = {"4", "1"};
	private static final int[] PACKAGE_ROWS = {R.id.get_more_tips_button, R.id.get_more_extra_content_button};

	private IabHelper mHelper;

	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isSuccess()) {
				savePurchasedItem(purchase.getSku());
			} else if (result.getResponse() != 1 && result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_something_wrong_try_later) + " " + result.getResponse(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_more);

		for (int i = 0; i < PACKAGES.length; i++) {
			final String sku = PACKAGES[i];
			TextView button = (TextView) findViewById(PACKAGE_ROWS[i]);
			AppUtils.setNormalTextFont(this, button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mHelper.launchPurchaseFlow(GetMoreActivity.this, sku, RC_REQUEST, mPurchaseFinishedListener, "");
				}
			});
		}

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
			}
		});

		initDrawerLayout(true, R.string.app_name, R.string.title_activity_get_more);
		getActionBar().setTitle(R.string.title_activity_get_more);
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Get more");
	}

	@Override
	public void updateTexts() {
		for (int i = 0; i < PACKAGES.length; i++) {
			TextView button = (TextView) findViewById(PACKAGE_ROWS[i]);
			boolean owned = isPackagePurchased(PACKAGES[i]);
			button.setText(owned ? R.string.gen_owned : R.string.gen_buy);
			button.setEnabled(!owned);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
