/*
 * Shows four tip categories loaded from the server, where each tile opens a list of tips and each
 * locked tile carries an overlay that starts an in-app purchase. onCreate binds the views and
 * click handlers, starts billing setup and then sends the category request. The parsed response in
 * tipCategoriesItem is shared by every click handler, the load callback and the purchase listener,
 * all of which index categories by position 0 to 3. A purchase runs through startBilling, then
 * onActivityResult, which hands the result to mHelper, which in turn calls
 * mPurchaseFinishedListener to hide the matching overlay and record the SKU.
 */
package com.lannonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.billing.IabHelper;
import com.lannonex.billing.IabResult;
import com.lannonex.billing.Purchase;
import com.lannonex.items.TipCategoriesItem;

import org.apache.http.Header;

public class PleasureTipsActivity extends BaseActivity{
	
	/**
	 * Request code given to launchPurchaseFlow, so that handleActivityResult can recognise the
	 * result that comes back for that purchase.
	 */
	static final int RC_REQUEST = 10001;
	
	/**
	 * Created in initBilling; startBilling and onActivityResult both call it, so initBilling has
	 * to run before either of them.
	 */
	private IabHelper mHelper;
	/**
	 * Stays null until the success callback in loadTips parses the server reply; the click
	 * handlers read categories 0 to 3 from it, so the list must hold at least four entries.
	 */
	private TipCategoriesItem tipCategoriesItem = null;
	private TextView tip1NameTextView = null, tip2NameTextView = null, tip3NameTextView = null,tip4NameTextView = null;
	private View tip1View = null,tip2View = null, tip3View = null, tip4View = null;
	/**
	 * Overlays that sit over locked tiles; while one is visible, a tap on it starts a purchase of
	 * that category's id instead of opening the tile.
	 */
	private View disableView1 = null, disableView2 = null, disableView3 = null, disableView4 = null;
	
	/**
	 * Covers the screen while the request runs; on failure it stays up, with the spinner hidden
	 * and the error text shown.
	 */
	private View loadingLayout = null;
	private TextView errorMessageTextView = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Built in initBilling and passed to every launchPurchaseFlow call.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pleasure_tips);
		
		initDrawerLayout(true,R.string.title_activity_pleasure_tips,R.string.title_activity_pleasure_tips);
		
		tip1NameTextView = (TextView)findViewById(R.id.pleasure_tip_1_name);
		tip2NameTextView = (TextView)findViewById(R.id.pleasure_tip_2_name);
		tip3NameTextView = (TextView)findViewById(R.id.pleasure_tip_3_name);
		tip4NameTextView = (TextView)findViewById(R.id.pleasure_tip_4_name);
		
		tip1View = findViewById(R.id.pleasure_tip_1);
		tip2View = findViewById(R.id.pleasure_tip_2);
		tip3View = findViewById(R.id.pleasure_tip_3);
		tip4View = findViewById(R.id.pleasure_tip_4);
		
		disableView1 = findViewById(R.id.pleasure_tip_1_disable_layout);
		disableView2 = findViewById(R.id.pleasure_tip_2_disable_layout);
		disableView3 = findViewById(R.id.pleasure_tip_3_disable_layout);
		disableView4 = findViewById(R.id.pleasure_tip_4_disable_layout);
		
		loadingLayout = findViewById(R.id.loading_layout);
		errorMessageTextView = (TextView)findViewById(R.id.error_textview);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		// Each tile sends the id and name of the category at the same index to
		// PleasureTipListActivity under the keys "categoryId" and "categoryName".
		tip1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),PleasureTipListActivity.class);
				intent.putExtra("categoryId",tipCategoriesItem.data.categories.get(0).id);
				intent.putExtra("categoryName",tipCategoriesItem.data.categories.get(0).name);
				startActivity(intent);
			}
		});
		
		tip2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),PleasureTipListActivity.class);
				intent.putExtra("categoryId",tipCategoriesItem.data.categories.get(1).id);
				intent.putExtra("categoryName",tipCategoriesItem.data.categories.get(1).name);
				startActivity(intent);
			}
		});
		
		tip3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),PleasureTipListActivity.class);
				intent.putExtra("categoryId",tipCategoriesItem.data.categories.get(2).id);
				intent.putExtra("categoryName",tipCategoriesItem.data.categories.get(2).name);
				startActivity(intent);
			}
		});
		
		tip4View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),PleasureTipListActivity.class);
				intent.putExtra("categoryId",tipCategoriesItem.data.categories.get(3).id);
				intent.putExtra("categoryName",tipCategoriesItem.data.categories.get(3).name);
				startActivity(intent);
			}
		});
		
		// Billing setup runs asynchronously, and the category request started next also completes
		// in a callback, so neither waits for the other.
		initBilling();
		
		loadTips();
		
		// The category id doubles as the purchase SKU, so the server ids must match the product
		// ids in the store.
		disableView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBilling(tipCategoriesItem.data.categories.get(0).id);
			}
		});
		
		disableView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBilling(tipCategoriesItem.data.categories.get(1).id);
			}
		});
		
		disableView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBilling(tipCategoriesItem.data.categories.get(2).id);
			}
		});
		
		disableView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBilling(tipCategoriesItem.data.categories.get(3).id);
			}
		});
		
	}
	
	
	private void initBilling() {
		// The helper is built with this public key string, and debug logging is switched on.
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(true);
        // The setup callback does nothing further on either success or failure.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					return;
				}
				if(mHelper == null){
					return;
				}
			}
		});
        
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// Returns early when mHelper is null, before the result or purchase is read.
				if(mHelper == null){
					return;
				}
				if(result.isFailure()){
					if(result.getResponse() == 7){ // item already purchased
						Toast.makeText(getApplicationContext(), getString(R.string.msg_already_owned_item),Toast.LENGTH_SHORT).show();
						// The SKU is recorded here, but this branch does not change the overlay's
						// visibility.
						savePurchasedItem(purchase.getSku());
					}else if(result.getResponse() == 1 || result.getResponse() == -1005){ // user pressed cancel button
						
					}else{
						// Any other failure shows the generic message followed by the numeric
						// response code, for example the message, a space and then 6.
						Toast.makeText(getApplicationContext(), getString(R.string.msg_something_wrong_try_later) + " " + result.getResponse(),Toast.LENGTH_SHORT).show();
					}
				}else{ // purchase successful
					// unlock the category whose id matches the purchased sku
					View[] disableViews = {disableView1, disableView2, disableView3, disableView4};
					// Compares the purchased SKU with each of the four category ids; for example,
					// if it equals categories.get(2).id, then disableView3 is hidden.
					for (int i = 0; i < disableViews.length; i++) {
						if (purchase.getSku().equals(tipCategoriesItem.data.categories.get(i).id)) {
							disableViews[i].setVisibility(View.GONE);
						}
					}
					// Records the SKU after the overlay has been hidden.
					savePurchasedItem(purchase.getSku());
				}
			}
		};
	}
	
	
	private void startBilling(String id) {
		// An empty developer payload is passed with each purchase.
		String payload = "";
	    mHelper.launchPurchaseFlow(this, id, RC_REQUEST, 
	               mPurchaseFinishedListener, payload);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the helper, which uses requestCode to tell whether the
        // result belongs to its purchase flow.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
	
	private void loadTips() {
		// Resets to the loading state by showing the overlay and spinner and hiding any earlier
		// error, so each new call starts from a clean screen.
		loadingLayout.setVisibility(View.VISIBLE);
		errorMessageTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		RequestParams requestParams = new RequestParams();
		// POSTs empty params to serverUrl joined with the request path resource; client and
		// serverUrl are inherited from BaseActivity.
		client.post(serverUrl + getString(R.string.request_get_tip_categories), requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] header, byte[] responce) {
				Gson gson = new GsonBuilder().create();
				// new String(byte[]) decodes the body with the platform's default charset before
				// Gson maps it to TipCategoriesItem.
				tipCategoriesItem = gson.fromJson(new String(responce), TipCategoriesItem.class);
				tip1NameTextView.setText(tipCategoriesItem.data.categories.get(0).name);
				tip2NameTextView.setText(tipCategoriesItem.data.categories.get(1).name);
				tip3NameTextView.setText(tipCategoriesItem.data.categories.get(2).name);
				tip4NameTextView.setText(tipCategoriesItem.data.categories.get(3).name);
				
				// show == 0 marks a locked category
				if(tipCategoriesItem.data.categories.get(0).show == 0 && !isPackagePurchased(tipCategoriesItem.data.categories.get(0).id)){
					// The overlay shows only if the category is locked and not yet bought; show 0
					// with a purchased id gives GONE, and any non-zero show gives GONE whatever
					// the purchase state.
					disableView1.setVisibility(View.VISIBLE);
				}else{
					disableView1.setVisibility(View.GONE);
				}
				
				if(tipCategoriesItem.data.categories.get(1).show == 0 && !isPackagePurchased(tipCategoriesItem.data.categories.get(1).id)){
					disableView2.setVisibility(View.VISIBLE);
				}else{
					disableView2.setVisibility(View.GONE);
				}
				
				if(tipCategoriesItem.data.categories.get(2).show == 0 && !isPackagePurchased(tipCategoriesItem.data.categories.get(2).id)){
					disableView3.setVisibility(View.VISIBLE);
				}else{
					disableView3.setVisibility(View.GONE);
				}
				
				if(tipCategoriesItem.data.categories.get(3).show == 0 && !isPackagePurchased(tipCategoriesItem.data.categories.get(3).id)){
					disableView4.setVisibility(View.VISIBLE);
				}else{
					disableView4.setVisibility(View.GONE);
				}
				
				// The loading layout is hidden only after all four names and overlays have been
				// set.
				loadingLayout.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(int status, Header[] header, byte[] content, Throwable exception) {
				// On failure the tiles keep no names and the loading layout stays in place; this
				// code offers no retry.
				errorMessageTextView.setText(getString(R.string.msg_something_wrong_try_later));
				errorMessageTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	

}
