package com.galtaren.webapp.ui;

import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.util.billing.Inventory;

/**
 * Callbacks for a premium subscription screen: products from a billing Inventory, perks, the
 * unsupported case, the active subscription, platform-specific unsubscribe prompts and
 * cancellation.
 */
public interface IPremiumAccountView extends IMvpView {

    void displayPremiumProducts(Inventory inventory);

    void displayPremiumUnsupported();

    void displayPremiumPerks();

    void displayActiveSubscription(String name);

    void displayUnsubscribeApple();

    void displayUnsubscribeAndroid();

    void displayUserSubscription(User user);

    void onSubscriptionCanceled();
}
