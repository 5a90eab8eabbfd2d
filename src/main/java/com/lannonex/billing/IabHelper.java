/*
 * Binds to the store's billing service, then lists the in-app products the user owns and runs
 * purchases, reporting each outcome to a listener as an IabResult. startSetup must end with an OK
 * result first, because it sets mSetupDone, which queryInventoryAsync and launchPurchaseFlow check
 * before they use mService. A purchase spans two calls: launchPurchaseFlow stores a request code
 * and a listener, and the activity must pass its result to handleActivityResult, which uses them
 * up. Both the inventory query and the purchase result go through verifyPurchase, so only data
 * signed under the constructor's key reaches an Inventory or a Purchase.
 */
package com.lannonex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the store's in-app billing service (version 3). Every purchase the store reports is
 * checked against the public key given to the constructor; one that does not verify is not owned.
 * Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Store response codes are small non-negative numbers, while this helper's own codes are
     * negative and start at -1001, so the two sets never collide in an IabResult or in
     * getResponseDesc.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * This holds the application context rather than the one passed in, so the service binding
     * does not keep an activity alive.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Posts inventory results from the worker thread back to the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Becomes true only after the service connects and reports billing version 3 as supported.
     * Nothing here sets it back to false.
     */
    private boolean mSetupDone = false;
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * The request code and listener of the purchase in progress. launchPurchaseFlow sets them, and
     * handleActivityResult reads and clears them.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binding is asynchronous. On success the listener hears from onServiceConnected later, but a
     * missing or unbindable service is reported at once, before this method returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether inapp items are supported at billing version 3. A store code
                    // such as 3 is passed to the listener unchanged, and setup then stays
                    // unfinished.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "The store could not be reached during setup."));
                    return;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "The store does not offer billing version 3 here."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Billing is ready."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store's package means only that package's service can
        // answer the bind.
        serviceIntent.setPackage("com.android.vending");
        // queryIntentServices is checked first so a device without the service fails fast. A false
        // return from bindService is treated the same way.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            logDebug("No store billing service on this device.");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store billing service on this device."));
        }
    }

    /**
     * getPurchases is a blocking call to another process, so it runs on a new thread. The
     * Inventory stays empty whenever the result is not OK.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                if (!mSetupDone) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing was never set up.");
                } else {
                    result = queryPurchases(inv);
                }
                final IabResult finalResult = result;
                // The listener runs on the main looper only after the worker thread has filled
                // inv.
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) {
        try {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            // A bundle without RESPONSE_CODE is taken as OK.
            int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "The store would not list what was bought.");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "The store's list of purchases lacks its data or signatures.");
            }
            // The data and signature lists are paired by index. A purchase that fails verification
            // is only logged and left out, so the result can still be OK with fewer items.
            // Inventory keys purchases by SKU, so a later entry for the same SKU replaces an
            // earlier one.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    logDebug("Skipping a purchase whose signature does not check out: " + purchaseDataList.get(i));
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchases listed.");
        } catch (Exception e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "The store was lost while listing purchases.");
        }
    }

    /**
     * Every failure before the purchase screen opens reaches the listener synchronously with a
     * null Purchase. On success the outcome arrives later through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing was never set up."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "The store would not start this purchase."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored only once the store has returned a buy intent, so
            // handleActivityResult matches only a flow that really started.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty Intent is the fill-in intent, and the three zeros are the flag mask, the
            // flag values and the extra flags.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "The store's purchase screen could not be opened."), null);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "The store was lost while starting the purchase."), null);
        }
    }

    /**
     * Returns false when the result does not belong to the pending purchase, so the activity can
     * handle it itself. Otherwise the listener is called once and true is returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so a repeated result with the same request
        // code no longer matches.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The store sent back no purchase data."), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK. For example, RESULT_OK with RESPONSE_CODE 7 falls
        // to the second branch, and the listener gets code 7, "that product is bought already".
        // RESULT_CANCELED gives IABHELPER_USER_CANCELLED whatever the response code is.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "The store's answer lacks the purchase or its signature."), null);
            } else if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "The purchase's signature does not check out."), null);
            } else {
                // Building the Purchase parses the JSON, and a parse failure becomes
                // IABHELPER_BAD_RESPONSE.
                try {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Bought."), new Purchase(purchaseData, dataSignature));
                } catch (Exception e) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchase data could not be read."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "The purchase did not go through."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "The purchase was cancelled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "The store ended the purchase with an unexpected result."), null);
        }
        return true;
    }

    /**
     * True only when the signature is a valid SHA1withRSA signature of the data under the app's
     * public key; a key that does not decode verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and built again on every call. Signature text that is not valid
            // Base64 also throws, so it too gives false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** A short description of a store response code (0 to 8) or of one of this helper's own codes. */
    public static String getResponseDesc(int code) {
        // Store code 1 and IABHELPER_USER_CANCELLED share one description. Any other unlisted
        // code, say 42, yields "no description for code 42".
        switch (code) {
            case 0: return "all went well";
            case 1: case IABHELPER_USER_CANCELLED: return "the buyer backed out";
            case 2: return "no reason given";
            case 3: return "the store offers no billing here";
            case 4: return "that product is not for sale";
            case 5: return "the app asked the store wrongly";
            case 6: return "the store reported a failure";
            case 7: return "that product is bought already";
            case 8: return "that product was never bought";
            case IABHELPER_REMOTE_EXCEPTION: return "the store service stopped answering";
            case IABHELPER_BAD_RESPONSE: return "the store's answer made no sense";
            case IABHELPER_VERIFICATION_FAILED: return "the signature does not match the app's key";
            case IABHELPER_SEND_INTENT_FAILED: return "the purchase screen could not be opened";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "the purchase ended unexpectedly";
            case IABHELPER_UNKNOWN_ERROR: return "something unforeseen went wrong";
            default: return "no description for code " + code;
        }
    }

    private void logDebug(String msg) {
        // Messages are dropped unless enableDebugLogging(true) was called.
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
