/*
 * Binds the store's billing service in startSetup and marks setup done only after
 * isBillingSupported answers OK for subscriptions; every later call needs that.
 * queryInventoryAsync and the purchase check in handleActivityResult each start a new thread for
 * the blocking store queries and post their outcome through one main-looper handler, dropping it
 * if dispose ran meanwhile. A purchase goes in order: successful setup,
 * launchSubscriptionPurchaseFlow, then the activity's onActivityResult passing its result to
 * handleActivityResult, which confirms the returned purchase against the store's held purchases
 * before telling the listener. Public methods read mService into a local once, so a disconnect
 * cannot null it mid-call.
 */
package com.galtaren.webapp.util.billing;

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
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.galtaren.webapp.util.logging.Cabin;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (billing API v3) for subscriptions: binds the
 * service, lists the plans and the purchases the store holds, and runs the store's purchase
 * screen. Calls that may block on the store run off the main thread, and every listener is called
 * on the main thread, so callers can touch their views from it.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Passed to every service call, so all requests and answers follow the v3 bundle contract
     * named below.
     */
    private static final int API_VERSION = 3;

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Codes of the helper itself, below any the store sends.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Reported without touching the service when setup has not succeeded, the service has
     * disconnected, or dispose has run.
     */
    public static final int IABHELPER_NOT_SET_UP = -1010;

    /**
     * The only item type this helper asks for: queries, buy intents and every Purchase it builds
     * use it, so one-time products are never listed.
     */
    public static final String ITEM_TYPE_SUBS = "subs";

    // Bundle and intent keys of the billing v3 contract.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Since Android 5.0 bindService rejects an implicit intent, so the action intent is pinned to
     * the store's package.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The application context: the service stays bound until dispose, which may outlive the
     * screen that started the setup.
     */
    private final Context mContext;
    /**
     * Worker threads post results through this handler, which is how listeners end up on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by the connection callbacks and read from other threads; readers copy it to a local
     * and check it for null, since onServiceDisconnected may clear it at any time.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only when bindService accepted the bind; dispose unbinds only then, because unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private boolean mBound;
    /**
     * Set only after the store says subscriptions are supported, and cleared by dispose, so later
     * calls report IABHELPER_NOT_SET_UP.
     */
    private boolean mSetupDone;
    /**
     * Never reset once set, so a helper cannot be set up again after dispose: onServiceConnected
     * returns at once and the setup listener is never called. Use a new instance instead.
     */
    private volatile boolean mDisposed;

    /** The purchase screen in flight: its request code and who hears its result. */
    private int mRequestCode;
    /**
     * One slot only: a second launch before the first result arrives replaces both the listener
     * and the request code.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        // The application context also gives getPackageName for every store call.
        mContext = context.getApplicationContext();
    }

    /**
     * Binds the store's billing service and checks that it sells subscriptions. The listener hears
     * the outcome once, when the service answers or the bind is refused.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mSetupDone stays true here; the calls below see the null service and report
                // IABHELPER_NOT_SET_UP.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, so the listener is never called
                // in that case.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Any nonzero answer, such as 3 for billing unavailable, becomes the result
                    // code unchanged.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                } catch (RemoteException e) {
                    finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    finishSetup(listener, new IabResult(response, "Subscriptions are not available."));
                    return;
                }
                // Set before the listener runs, so the listener may query the inventory straight
                // away.
                mSetupDone = true;
                finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // When bindService refuses, the listener hears code 3 on the caller's thread before
        // startSetup returns; otherwise the outcome comes later from onServiceConnected.
        mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
        if (result.isFailure()) {
            Cabin.log(TAG, "Setup failed: %s", result);
        }
        // A null listener is allowed; failures are still logged.
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Lists the details of the given subscription SKUs and every subscription the store holds.
     */
    public void queryInventoryAsync(final List<String> subsSkus, final QueryInventoryFinishedListener listener) {
        // The worker thread keeps this same binder even if the field is cleared while it runs.
        final IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            // Answered on the caller's thread, before the method returns, with no inventory.
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                // Purchases are asked for only after the SKU details succeed; a failure of either
                // step gives the listener a null inventory, never a partial one.
                IabResult result = querySkuDetails(service, packageName, subsSkus, inv);
                if (result.isSuccess()) {
                    result = queryPurchases(service, packageName, inv);
                }
                final IabResult finalResult = result;
                final Inventory finalInv = result.isSuccess() ? inv : null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If dispose ran while the thread worked, the listener is not called at
                        // all.
                        if (!mDisposed) {
                            if (finalResult.isFailure()) {
                                Cabin.log(TAG, "Inventory query failed: %s", finalResult);
                            }
                            listener.onQueryInventoryFinished(finalResult, finalInv);
                        }
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    private IabResult querySkuDetails(IInAppBillingService service, String packageName, List<String> skus, Inventory inv) {
        Bundle query = new Bundle();
        // The Bundle API takes an ArrayList, so the SKU list is copied into one.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        try {
            Bundle answer = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_SUBS, query);
            // A null answer bundle counts as IABHELPER_BAD_RESPONSE, and an answer without a code
            // counts as OK.
            int response = getResponseCode(answer);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error getting SKU details.");
            }
            ArrayList<String> details = answer.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (details == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "SKU details without a details list.");
            }
            // One unreadable entry aborts the whole query with IABHELPER_BAD_RESPONSE; entries
            // already added stay in inv, but queryInventoryAsync discards inv on failure.
            for (String json : details) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while getting SKU details.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable SKU details.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "SKU details listed.");
    }

    /**
     * Adds every subscription purchase the store holds, page by page.
     */
    private IabResult queryPurchases(IInAppBillingService service, String packageName, Inventory inv) {
        // A null token asks for the first page; each page's token asks for the next. Example: page
        // one returns token "t1", page two returns none, so getPurchases runs twice and the loop
        // stops on the empty token.
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_SUBS, continuationToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error getting purchases.");
                }
                ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                if (purchaseData == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Purchases without a purchase data list.");
                }
                for (String json : purchaseData) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_SUBS, json));
                }
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while getting purchases.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchases listed.");
    }

    /**
     * Opens the store's purchase screen for a subscription. Its result must be handed to
     * handleActivityResult from the activity's onActivityResult; the listener hears the outcome.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        try {
            // extraData goes to the store with the buy intent; a nonzero response code ends the
            // flow before any screen opens.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Cabin.log(TAG, "Unable to buy %s: response %d", sku, response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent."), null);
                return;
            }
            // Stored before the screen starts so handleActivityResult can match the result; each
            // catch below clears the listener so a failed launch leaves nothing pending.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // An empty fill-in intent and zero flags send the store's intent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false when the result is not the one of the
     * purchase in flight. A purchase the screen reports counts only once the store lists it among
     * the purchases it holds, with the same token.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when nothing is pending (after dispose or
        // a repeated delivery), return false so the activity can handle them itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any outcome, so each purchase result reaches the listener once at most.
        mPurchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
            return true;
        }
        // Missing extras count as IABHELPER_BAD_RESPONSE through getResponseCode's null check.
        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        final Purchase purchase;
        try {
            // Missing purchase data leaves purchase null, which is reported as
            // IABHELPER_BAD_RESPONSE below.
            purchase = purchaseData == null ? null : new Purchase(ITEM_TYPE_SUBS, purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data."), null);
            return true;
        }
        final IInAppBillingService service = mService;
        if (purchase == null || service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data."), null);
            return true;
        }

        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory held = new Inventory();
                // A failure listing the held purchases passes its own code to the listener.
                // Example: the screen returns token "a" for SKU S; if the store holds S with token
                // "a", the purchase is confirmed, while a held token "b", or no S at all, gives
                // IABHELPER_VERIFICATION_FAILED.
                IabResult result = queryPurchases(service, packageName, held);
                Purchase confirmed = null;
                if (result.isSuccess()) {
                    Purchase heldPurchase = held.getPurchase(purchase.getSku());
                    if (heldPurchase != null && !TextUtils.isEmpty(purchase.getToken())
                            && purchase.getToken().equals(heldPurchase.getToken())) {
                        confirmed = purchase;
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                    } else {
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "The store does not hold this purchase.");
                    }
                }
                final IabResult finalResult = result;
                final Purchase finalPurchase = confirmed;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure is logged even after dispose; only the listener call is
                        // dropped.
                        if (finalResult.isFailure()) {
                            Cabin.log(TAG, "Purchase failed: %s", finalResult);
                        }
                        if (!mDisposed) {
                            listener.onIabPurchaseFinished(finalResult, finalPurchase);
                        }
                    }
                });
            }
        }, "IabHelper-purchase").start();
        // True means the result belonged to this helper, though the listener hears the outcome
        // only after the background check.
        return true;
    }

    /**
     * The store may leave out the response code when all is well; no answer at all, or a code of
     * another type than int or long, is a bad response.
     */
    private int getResponseCode(Bundle b) {
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // Narrowing to int keeps the low 32 bits of the long.
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Unbinds the service. Results still on their way are dropped.
     */
    public void dispose() {
        // Set first, so late connections and results already posted are dropped.
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        if (mBound && mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mBound = false;
        mServiceConn = null;
        // With the service and setup flag cleared, later queries and launches answer
        // IABHELPER_NOT_SET_UP at once.
        mService = null;
    }
}
