// Stand-in for the store's billing service (a billing service is not rebuilt here). It answers unpaid:
// no purchases are owned and every buy request is answered with the user-cancelled code. Only a test's
// own call to markOwned gives it an owned item. It is bound only when a test registers it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StandInStore extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private final ArrayList<String> purchaseData = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	/** For a test: records an owned item with its signed data and signature. */
	public void markOwned(String sku, String signedData, String signature) {
		ownedSkus.add(sku);
		purchaseData.add(signedData);
		signatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 ? RESULT_OK : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		// Type and continuation token are ignored: every marked item comes back in one page, with
		// no continuation token.
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return answer;
	}
}
