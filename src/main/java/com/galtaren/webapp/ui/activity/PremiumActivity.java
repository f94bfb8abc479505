/*
 * Shows the premium subscription plans and the user's current subscription, handing all billing
 * work to a premium account presenter taken from PresenterRegistry. onCreate loads the layout,
 * takes the toolbar from the premium banner and shows the progress spinner. onResume and
 * onActivityResult ask the presenter for the user's subscription and call its init. The
 * IPremiumAccountView methods hide the spinner, switch between the plans layout and the
 * unsupported layout, fill each plan row from the billing Inventory and mark the active plan.
 * Subscribe and unsubscribe taps on a plan row go back to the presenter with that row's SKU.
 */
package com.galtaren.webapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.presenter.IPremiumAccountPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.bundles.PremiumActivityBundle;
import com.galtaren.webapp.ui.IPremiumAccountView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.PremiumBanner;
import com.galtaren.webapp.ui.view.PremiumSubscriptionOptionLayout;
import com.galtaren.webapp.util.ToolbarColorizeHelper;
import com.galtaren.webapp.util.billing.Inventory;
import com.galtaren.webapp.util.billing.SkuDetails;

public class PremiumActivity extends BaseActivity<PremiumActivityBundle> implements IPremiumAccountView, PremiumSubscriptionOptionLayout.OnSubscriptionButtonClickListener {

    @InjectView(R.id.crouton_container)
    LinearLayout mCroutonContainer;

    @InjectView(R.id.premium_activity)
    LinearLayout mActivityLayout;

    @InjectView(R.id.container_premium_monthly)
    PremiumSubscriptionOptionLayout mSubscriptionOptionMonthly;

    @InjectView(R.id.container_premium_quarterly)
    PremiumSubscriptionOptionLayout mSubscriptionOptionQuarterly;

    @InjectView(R.id.container_premium_yearly)
    PremiumSubscriptionOptionLayout mSubscriptionOptionYearly;

    @InjectView(R.id.premium_banner)
    PremiumBanner mPremiumBanner;

    @InjectView(R.id.progress)
    LinearLayout mProgressSpinner;

    @InjectView(R.id.premium_unavailable)
    LinearLayout mPremiumUnsupportedLayout;

    /**
     * Taken from the banner in onCreate, because the base activity's own toolbar is hidden there;
     * it is recolored white on every resume.
     */
    private Toolbar mToolbar;

    /**
     * Assigned in createPresenters, and every lifecycle method and click handler below
     * dereferences it, so createPresenters has to run before onResume.
     */
    private IPremiumAccountPresenter mPremiumAccountPresenter;

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_premium);
        super.hideToolbar();
        mContext = this;
        // The banner is already injected at this point, so its toolbar can become the support
        // action bar; getSupportActionBar returns it only after setSupportActionBar.
        mToolbar = mPremiumBanner.getToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setCroutonContainer(mCroutonContainer);

        // The spinner stays visible until displayPremiumProducts, displayPremiumUnsupported or
        // displayUserSubscription hides it.
        mProgressSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    void onHandleIntentParcelable(PremiumActivityBundle data){}

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, including a return from another screen, so the subscription state
        // and the product list are reloaded each time.
        mPremiumAccountPresenter.getUserSubscription();
        mPremiumAccountPresenter.init();
        ToolbarColorizeHelper.colorizeToolbar(mToolbar, getResources().getColor(android.R.color.white), this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mPremiumAccountPresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode ,data);
        // Any returning result first refreshes the subscription and the products; only requestCode
        // 1002 is also passed on to confirmPurchase with the raw result.
        mPremiumAccountPresenter.getUserSubscription();
        mPremiumAccountPresenter.init();
        if(requestCode == 1002){
            mPremiumAccountPresenter.confirmPurchase(requestCode, resultCode, data);
        }
    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues(){
    }

    private void setupPremiumBannerUI(User subscriptionWrapper){
        mPremiumBanner.setSubscription(subscriptionWrapper);
    }

    @Override
    public void createPresenters(){
        mPremiumAccountPresenter = PresenterRegistry.getPremiumAccountPresenter();
    }

    @Override
    public void attachToPresenters(){
        mPremiumAccountPresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters(){
        mPremiumAccountPresenter.detachView();
    }

    /**
     * Hides the spinner and the unsupported layout, shows the plans layout, then fills each of the
     * three rows from the inventory by SKU. A row whose SKU is missing is hidden rather than left
     * with stale data. The monthly row passes no full price and false for the first flag. The
     * yearly and quarterly rows also look up a separate full-price SKU and pass its price together
     * with true.
     */
    @Override
    public void displayPremiumProducts(Inventory inventory) {
        mProgressSpinner.setVisibility(View.GONE);
        mPremiumUnsupportedLayout.setVisibility(View.GONE);
        mActivityLayout.setVisibility(View.VISIBLE);
        SkuDetails monthlyPlan = inventory.getSkuDetails("com.galtaren.premium.monthly");
        if(monthlyPlan == null) {
            mSubscriptionOptionMonthly.setVisibility(View.GONE);
        }else{
            mSubscriptionOptionMonthly.setVisibility(View.VISIBLE);
            mSubscriptionOptionMonthly.setSubscription(monthlyPlan.getSku(), monthlyPlan.getPrice(), null, false, false);
            // The activity itself is the listener, so a row's subscribe and unsubscribe clicks
            // arrive in onSubscribeClicked and onUnsubscribeClicked with that row's SKU.
            mSubscriptionOptionMonthly.setOnSubscriptionButtonClickListener(this);
        }

        SkuDetails yearlyPlan = inventory.getSkuDetails("com.galtaren.premium.yearly.2");
        if(yearlyPlan == null){
            mSubscriptionOptionYearly.setVisibility(View.GONE);
        }else{
            mSubscriptionOptionYearly.setVisibility(View.VISIBLE);
            SkuDetails yearlyFullPlan = inventory.getSkuDetails("com.galtaren.premium.yearly.fullprice");
            mSubscriptionOptionYearly.setSubscription(yearlyPlan.getSku(), yearlyPlan.getPrice(), yearlyFullPlan.getPrice(), true, false);
            mSubscriptionOptionYearly.setOnSubscriptionButtonClickListener(this);
        }

        SkuDetails quarterlyPlan = inventory.getSkuDetails("com.galtaren.premium.quarterly");
        if(quarterlyPlan == null) {
            mSubscriptionOptionQuarterly.setVisibility(View.GONE);
        }else{
            mSubscriptionOptionQuarterly.setVisibility(View.VISIBLE);
            SkuDetails quarterlyFullPlan = inventory.getSkuDetails("com.galtaren.premium.quarterly.fullprice");
            mSubscriptionOptionQuarterly.setSubscription(quarterlyPlan.getSku(), quarterlyPlan.getPrice(), quarterlyFullPlan.getPrice(), true, false);
            mSubscriptionOptionQuarterly.setOnSubscriptionButtonClickListener(this);
        }
    }

    @Override
    public void onSubscriptionCanceled() {
    }

    @Override
    public void onSubscribeClicked(String skuId) {
        mPremiumAccountPresenter.startSubscription(skuId);
    }

    @Override
    public void onUnsubscribeClicked(String skuId) {
        mPremiumAccountPresenter.cancelSubscription(skuId);
    }

    @Override
    public void displayPremiumPerks(){}

    @Override
    public void displayPremiumUnsupported(){
        mProgressSpinner.setVisibility(View.GONE);
        mPremiumUnsupportedLayout.setVisibility(View.VISIBLE);
        mActivityLayout.setVisibility(View.GONE);
    }

    @Override
    public void displayUserSubscription(User subscription) {
        mProgressSpinner.setVisibility(View.GONE);
        setupPremiumBannerUI(subscription);
    }

    @Override
    public void displayUnsubscribeApple(){
        MaterialDialog dialog = DialogHelper.makePremiumIOSUnsubscribeDialog(this);
        dialog.show();
    }

    @Override
    public void displayUnsubscribeAndroid(){
        MaterialDialog dialog = DialogHelper.makePremiumUnsubscribeDialog(this);
        dialog.show();
    }

    /**
     * Resets every row to inactive and hides the quarterly row, then activates only the row whose
     * SKU equals plan; the quarterly row is shown again only when it is the active plan. Example:
     * plan "com.galtaren.premium.yearly.2" leaves the yearly row active, the monthly row inactive
     * and the quarterly row hidden. A null or unknown plan leaves no row active.
     * displayPremiumProducts can show the quarterly row that this method hides, so what is visible
     * depends on which of the two runs last.
     */
    @Override
    public void displayActiveSubscription(final String plan){
        mSubscriptionOptionMonthly.setActive(false);
        mSubscriptionOptionQuarterly.setActive(false);
        mSubscriptionOptionQuarterly.setVisibility(View.GONE);
        mSubscriptionOptionYearly.setActive(false);

        // The constant is the receiver of equals, so a null plan falls through every branch
        // without an exception.
        if("com.galtaren.premium.monthly".equals(plan)){
            mSubscriptionOptionMonthly.setActive(true);
        }else if("com.galtaren.premium.quarterly".equals(plan)){
            mSubscriptionOptionQuarterly.setActive(true);
            mSubscriptionOptionQuarterly.setVisibility(View.VISIBLE);
        }else if("com.galtaren.premium.yearly.2".equals(plan)){
            mSubscriptionOptionYearly.setActive(true);
        }
    }
}
