package com.galtaren.webapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.billing.IabHelper;
import com.galtaren.webapp.util.billing.IabResult;
import com.galtaren.webapp.util.billing.Purchase;
import com.galtaren.webapp.util.logging.Cabin;

import org.joda.time.DateTime;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The premium side of one user. The limits follow from the user's premium state, which only the
 * backend sets; the store purchase and the trial go through the backend, and the user's premium
 * fields are then read back from it, so nothing here grants premium on its own.
 */
public class PremiumAccountManager {
    private static final String TAG = "PremiumAccountManager";

    // Photos and videos per post.
    private static final int FREE_ATTACHMENT_LIMIT = 10;
    private static final int PREMIUM_ATTACHMENT_LIMIT = 100;
    // Video length in seconds: the camera's duration limit and the gallery's check both count
    // seconds.
    private static final int FREE_VIDEO_LIMIT = 15;
    private static final int PREMIUM_VIDEO_LIMIT = 5 * 60;

    /** Request code of the store's purchase screen; PremiumActivity hands results with it back. */
    public static final int PURCHASE_REQUEST_CODE = 1002;

    /** Length of the free trial the backend is asked for. */
    private static final int TRIAL_DAYS = 14;

    /** The plans the premium screen shows, the full-price rows it compares them with included. */
    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList(
            "com.galtaren.premium.monthly",
            "com.galtaren.premium.quarterly",
            "com.galtaren.premium.quarterly.fullprice",
            "com.galtaren.premium.yearly.2",
            "com.galtaren.premium.yearly.fullprice");

    public interface IAPSetupListener {
        void onSetupComplete(boolean success);
    }

    public interface PurchaseListener {
        void onPurchaseComplete(IabResult result, Purchase info);
    }

    /** The screen that made the manager: the purchase screen is started from it. */
    private final Context mContext;
    private User mUser;
    private IabHelper mIabHelper;

    public PremiumAccountManager(Context context, User user) {
        mContext = context;
        mUser = user;
    }

    public int getAttachmentLimit() {
        return hasPremium() ? PREMIUM_ATTACHMENT_LIMIT : FREE_ATTACHMENT_LIMIT;
    }

    /** In seconds. */
    public int getVideoLimit() {
        return hasPremium() ? PREMIUM_VIDEO_LIMIT : FREE_VIDEO_LIMIT;
    }

    /**
     * Premium needs the backend's premium flag with a paid or trial type, and an expiration still
     * ahead. A paid plan with no expiration given stands on the backend's word; a trial always
     * ends, so one without a readable end date does not count.
     */
    public boolean hasPremium() {
        if (mUser == null || !(mUser.isPremiumPaid() || mUser.isPremiumTrial())) {
            return false;
        }
        DateTime expiration;
        if (!TextUtils.isEmpty(mUser.premiumExpiration)) {
            expiration = mUser.getPremiumExpirationAsDate();
        } else if (mUser.isPremiumTrial()) {
            expiration = mUser.getTrialExpirationAsDate();
        } else {
            return true;
        }
        return expiration != null && expiration.isAfterNow();
    }

    /**
     * Connects to the store's billing service; the listener hears whether subscriptions can be
     * sold here.
     */
    public void initIAP(Context context, final IAPSetupListener listener) {
        mIabHelper = new IabHelper(context);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (listener != null) {
                    listener.onSetupComplete(result.isSuccess());
                }
            }
        });
    }

    /**
     * The store's listing of every plan and the subscriptions it holds for this account.
     */
    public void getSubscriptionListing(IabHelper.QueryInventoryFinishedListener listener) {
        if (mIabHelper == null) {
            listener.onQueryInventoryFinished(new IabResult(IabHelper.IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        mIabHelper.queryInventoryAsync(SUBSCRIPTION_SKUS, listener);
    }

    /**
     * Opens the store's purchase screen from the manager's activity. The result comes back
     * through confirmPurchase; a purchase the store confirms is reported to the backend before
     * the listener hears it.
     */
    public void beginPaidSubscription(String sku, final PurchaseListener listener) {
        if (mIabHelper == null || !(mContext instanceof Activity)) {
            if (listener != null) {
                listener.onPurchaseComplete(new IabResult(IabHelper.IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            }
            return;
        }
        mIabHelper.launchSubscriptionPurchaseFlow((Activity) mContext, sku, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isSuccess()) {
                            updatePremium(info);
                        }
                        if (listener != null) {
                            listener.onPurchaseComplete(result, info);
                        }
                    }
                }, "");
    }

    /** The activity result of the purchase screen, as PremiumActivity received it. */
    public void confirmPurchase(int requestCode, int resultCode, Intent data) {
        if (mIabHelper != null) {
            mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reports a store purchase to the backend, which checks its token and sets the user's premium
     * state; that state is then read back.
     */
    public void updatePremium(Purchase purchase) {
        GaltarenApiClient.getInstance().subscribePremiumPaid(purchase.getToken(), purchase.getSku(), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                refreshPremiumState(mUser);
            }

            @Override
            public void failure(RetrofitError error) {
                Cabin.log(TAG, "Paid subscription not recorded: %s", error.getMessage());
            }
        });
    }

    /**
     * Asks the backend for the user's free trial. Once it is granted the user is told, and the
     * user's premium state is read back, so the trial counts as used from then on.
     */
    public void assignTrial(final User user) {
        GaltarenApiClient.getInstance().subscribePremiumTrial(TRIAL_DAYS, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    DialogHelper.makeFreeTrialDialog(mContext, TRIAL_DAYS).show();
                }
                refreshPremiumState(user);
            }

            @Override
            public void failure(RetrofitError error) {
                Cabin.log(TAG, "Trial not assigned: %s", error.getMessage());
            }
        });
    }

    /**
     * Reads the user from the backend and copies its premium fields onto the given user, the
     * app's current user object, which is then stored.
     */
    private void refreshPremiumState(final User user) {
        GaltarenApiClient.getInstance().getUser(new Callback<User>() {
            @Override
            public void success(User fresh, Response response) {
                if (fresh == null) {
                    return;
                }
                User target = user != null ? user : fresh;
                target.hasPremium = fresh.hasPremium;
                target.premiumType = fresh.premiumType;
                target.premiumExpiration = fresh.premiumExpiration;
                target.premiumWillRenew = fresh.premiumWillRenew;
                target.premiumTrialUsed = fresh.premiumTrialUsed;
                target.trialExpiration = fresh.trialExpiration;
                target.premiumStartDate = fresh.premiumStartDate;
                target.premiumPlatform = fresh.premiumPlatform;
                target.premiumProduct = fresh.premiumProduct;
                mUser = target;
                GaltarenClient.getInstance(mContext).setCurrentUser(target);
            }

            @Override
            public void failure(RetrofitError error) {
                Cabin.log(TAG, "Premium state not refreshed: %s", error.getMessage());
            }
        });
    }

    public void onDestroy() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }
}
