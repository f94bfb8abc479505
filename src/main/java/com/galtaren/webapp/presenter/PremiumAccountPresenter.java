/*
 * Drives the premium subscription screen. It builds a PremiumAccountManager that starts in-app
 * billing, then reacts to that manager's callbacks by listing products, syncing the subscription
 * and telling the view what to show. init() must run first: getPremiumProducts, startSubscription
 * and confirmPurchase do nothing while the manager is null. A successful onSetupComplete asks for
 * the subscription listing, and that result comes back through onQueryInventoryFinished. The
 * current user is read once from the client and cached, and every later call uses that same
 * object.
 */
package com.galtaren.webapp.presenter;

import android.content.Intent;

import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.IPremiumAccountView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.PremiumAccountManager;
import com.galtaren.webapp.util.billing.IabHelper;
import com.galtaren.webapp.util.billing.IabResult;
import com.galtaren.webapp.util.billing.Inventory;
import com.galtaren.webapp.util.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PremiumAccountPresenter extends BasePresenter<IPremiumAccountView> implements IPremiumAccountPresenter<IPremiumAccountView>,
        PremiumAccountManager.IAPSetupListener, PremiumAccountManager.PurchaseListener, IabHelper.QueryInventoryFinishedListener {

    /**
     * Filled on the first getCurrentUser() call and reused after that; setUserPremium edits this
     * same object before storing it.
     */
    private User mCurrentUser;
    private PremiumAccountManager mPremiumAccountManager;

    /**
     * Needs an attached view for its context. initIAP reports its result through onSetupComplete
     * on this presenter.
     */
    private PremiumAccountManager createPremiumAccountManager(User currentUser) {
        PremiumAccountManager premiumAccountManager = new PremiumAccountManager(getView().getContext(), currentUser);
        premiumAccountManager.initIAP(getView().getContext(), this);
        return premiumAccountManager;
    }

    @Override
    public void init() {
        User currentUser = getCurrentUser();
        // The null check stops a second init() call from starting billing setup again.
        if (mPremiumAccountManager == null) {
            mPremiumAccountManager = createPremiumAccountManager(currentUser);
        }
    }


    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void onDestroy() {
        if (mPremiumAccountManager != null) {
            mPremiumAccountManager.onDestroy();
        }
    }

    @Override
    public void attachView(IPremiumAccountView view){
        super.attachView(view);

    }

    private User getCurrentUser(){
        if(mCurrentUser==null){
            mCurrentUser = getGaltarenClient().getCurrentUser();
        }
        return mCurrentUser;
    }

    @Override
    public void getPremiumProducts(){
        if (mPremiumAccountManager != null) {
            mPremiumAccountManager.getSubscriptionListing(this);
        }
    }

    @Override
    public void getPremiumPerks() {
        // premium benefits
        if(getView()!=null){
            getView().displayPremiumPerks();
        }
    }

    @Override
    public void getUserSubscription() {
        User currentUser = getCurrentUser();
        if(getView()!=null){
            getView().displayUserSubscription(currentUser);
        }
    }


    @Override
    public void cancelSubscription(String sku) {
        trackUnsubscribeAnalyticsEvent(sku);
        // cancel subscriptions
        User currentUser = getCurrentUser();
        // Only a platform value other than "android" selects the non-Android unsubscribe message.
        // A null platform takes the Android path.
        if (currentUser.premiumPlatform != null && !currentUser.premiumPlatform.equals("android")) {
            if(getView()!=null){
                getView().displayUnsubscribeApple();
            }
        } else {
            if(getView()!=null){
                getView().displayUnsubscribeAndroid();
            }
        }
    }

    @Override
    public void startSubscription(String sku) {
        trackSubscribeAnalyticsEvent(sku);
        if (mPremiumAccountManager != null) {
            mPremiumAccountManager.beginPaidSubscription(sku, this);
        }
    }

    @Override
    public void confirmPurchase(int requestCode, int resultCode, Intent data) {
        if (mPremiumAccountManager != null) {
            mPremiumAccountManager.confirmPurchase(requestCode, resultCode, data);
        }
    }


    @Override
    public void onSetupComplete(boolean res) {
        // true moves straight on to loading the product listing. false tells the view that premium
        // is unsupported.
        if (res) {
            getPremiumProducts();
        } else {
            if(getView()!=null){
                getView().displayPremiumUnsupported();
            }
        }
    }

    /**
     * Only these three SKUs are tracked. Any other SKU, including the full-price ones, sends no
     * event.
     */
    private void trackSubscribeAnalyticsEvent(String sku) {
        if ("com.galtaren.premium.monthly".equals(sku)) {
            AnalyticsHelper.getInstance().track("Premium UI: tapped monthly subscribe button");
        } else if ("com.galtaren.premium.quarterly".equals(sku)) {
            AnalyticsHelper.getInstance().track("Premium UI: tapped quarterly subscribe button");
        } else if ("com.galtaren.premium.yearly.2".equals(sku)) {
            AnalyticsHelper.getInstance().track("Premium UI: tapped yearly subscribe button");
        }
    }

    private void trackUnsubscribeAnalyticsEvent(String sku) {
        if ("com.galtaren.premium.monthly".equals(sku)) {
            AnalyticsHelper.getInstance().track("Premium UI: tapped monthly unsubscribe button");
        } else if ("com.galtaren.premium.quarterly".equals(sku)) {
            AnalyticsHelper.getInstance().track("Premium UI: tapped quarterly unsubscribe button");
        } else if ("com.galtaren.premium.yearly.2".equals(sku)) {
            AnalyticsHelper.getInstance().track("Premium UI: tapped yearly unsubscribe button");
        }
    }

    @Override
    public void onPurchaseComplete(IabResult result, Purchase info) {
        if(result.isSuccess()){
            // And Display the Subscription facts
            if(getView()!=null){
                getView().displayActiveSubscription(info.getSku());
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed query changes nothing and shows nothing.
        if (result.isSuccess()) {
            // The user is read before the sync, so displayActiveSubscription below shows the
            // premiumProduct held on this cached object.
            User user = getCurrentUser();

            updateServerSubscription(inv);
            // Display Premium Full View
            if(getView()!=null){
                getView().displayPremiumProducts(inv);
            }
            // And Display the Subscription facts
            if(getView()!=null){
                getView().displayActiveSubscription(user.premiumProduct);
            }

        }
    }

    /**
     * Picks the purchase with the largest purchase time among five known SKUs and hands it to the
     * manager only if its SKU differs from the user's stored product. For example, a monthly
     * bought at time 100 and a yearly at time 200 leaves the yearly. If premiumProduct already
     * equals that SKU, nothing is sent. On a tie the SKU earlier in the list is kept, since only a
     * strictly greater time replaces it.
     */
    private void updateServerSubscription(Inventory inv) {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add("com.galtaren.premium.yearly.2");
        additionalSkuList.add("com.galtaren.premium.yearly.fullprice");
        additionalSkuList.add("com.galtaren.premium.quarterly");
        additionalSkuList.add("com.galtaren.premium.quarterly.fullprice");
        additionalSkuList.add("com.galtaren.premium.monthly");
        Purchase latestPurchase = null;
        for (String productId : additionalSkuList) {
            if (inv.hasPurchase(productId)) {
                Purchase p = inv.getPurchase(productId);
                if (latestPurchase == null) {
                    latestPurchase = p;
                } else if (p.getPurchaseTime() > latestPurchase.getPurchaseTime()) {
                    latestPurchase = p;
                }
            }
        }
        // A null premiumProduct counts as different, so any purchase found is pushed in that case.
        if (latestPurchase != null &&
                (getCurrentUser().premiumProduct == null ||
                        !getCurrentUser().premiumProduct.equals(latestPurchase.getSku()))) {
            mPremiumAccountManager.updatePremium(latestPurchase);
            if(getView()!=null){
                getView().displayUserSubscription(getCurrentUser());

            }
        }
    }

    /**
     * Overwrites the cached user's premium fields and stores the user back as current through the
     * client for the view's context. premiumTrialUsed becomes true when trialUsed is set or
     * premiumType is "trial". premiumType must not be null, since equals is called on it, and a
     * view must be attached.
     */
    public User setUserPremium(boolean hasPremium, boolean willRenew, boolean trialUsed, String premiumType,
                               String premiumStartDate, String premiumEndDate, boolean dropboxSync, String productId, String trialExpiration) {
        User currentUser = getCurrentUser();
        currentUser.hasPremium = hasPremium;
        currentUser.premiumType = premiumType;
        currentUser.premiumStartDate = premiumStartDate;
        currentUser.premiumExpiration = premiumEndDate;
        currentUser.premiumTrialUsed = trialUsed || premiumType.equals("trial");
        currentUser.premiumWillRenew = willRenew;
        currentUser.dropboxSyncEnabled = dropboxSync;
        currentUser.premiumProduct = productId;
        currentUser.trialExpiration = trialExpiration;

        GaltarenClient.getInstance(getView().getContext()).setCurrentUser(currentUser);
        return null;
    }
}
