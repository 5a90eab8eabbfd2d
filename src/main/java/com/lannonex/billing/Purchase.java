package com.lannonex.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed JSON and its signature.
 */
public class Purchase {
    String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // optString gives an empty string when productId is absent. JSON that does not parse
        // throws.
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() { return mSku; }
}
