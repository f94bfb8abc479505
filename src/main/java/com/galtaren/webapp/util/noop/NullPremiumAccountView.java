/*
 * Implements the premium-account view with every display, callback and presenter method left
 * empty, so calls through IPremiumAccountView have no effect. Its only behaviour is returning the
 * Context given to the constructor.
 */
package com.galtaren.webapp.util.noop;

import android.content.Context;

import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.IPremiumAccountView;
import com.galtaren.webapp.util.billing.Inventory;

public class NullPremiumAccountView implements IPremiumAccountView {
  Context mContext;

  public NullPremiumAccountView(Context context) {
    mContext = context;
  }

  @Override public void displayPremiumProducts(Inventory inventory) {

  }

  @Override public void displayPremiumUnsupported() {

  }

  @Override public void displayPremiumPerks() {

  }

  @Override public void displayUserSubscription(User user) {

  }

  @Override public void displayUnsubscribeApple() {

  }

  @Override public void displayUnsubscribeAndroid() {

  }

  @Override public void onSubscriptionCanceled() {

  }

  @Override public void displayActiveSubscription(String sku) {

  }

  @Override public void createPresenters() {
    // do nothing
  }

  @Override public void attachToPresenters() {
    // do nothing
  }

  @Override public void detachFromPresenters() {
    // do nothing
  }

  /**
   * Returns the constructor's context unchanged, which is null if null was passed.
   */
  @Override public Context getContext() {
    return mContext;
  }
}
