/*
 * Contract for the premium screen: loading the subscription, products and perks; starting,
 * confirming and cancelling a subscription; and the init and onDestroy lifecycle hooks.
 */
package com.galtaren.webapp.presenter;

import android.content.Intent;

public interface IPremiumAccountPresenter<V> extends IPresenter<V> {
    void getUserSubscription();

    void getPremiumProducts();

    void getPremiumPerks();

    void startSubscription(String id);

    void init();

    void confirmPurchase(int requestCode, int resultCode, Intent data);

    void cancelSubscription(String id);

    void onDestroy();
}
