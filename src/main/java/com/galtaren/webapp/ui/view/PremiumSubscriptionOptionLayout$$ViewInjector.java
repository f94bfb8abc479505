/*
 * Binds the six views of PremiumSubscriptionOptionLayout from a source found through ButterKnife's
 * Finder, and wires the purchase and cancel buttons to the layout's two click methods. reset sets
 * all six fields back to null.
 */
package com.galtaren.webapp.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class PremiumSubscriptionOptionLayout$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PremiumSubscriptionOptionLayout target, Object source) {
    View view;
    // Each findRequiredView fails with its quoted description when the id is absent, so the option
    // layout must contain every id listed here.
    view = finder.findRequiredView(source, R.id.image_icon_active, "field 'ivAtiveIcon'");
    target.ivAtiveIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_subscription_title, "field 'tvSubscriptionTitle'");
    target.tvSubscriptionTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_subscription_tag_popular, "field 'tvPopularTag'");
    target.tvPopularTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_subscription_price_full, "field 'tvSubscriptionFullPrice'");
    target.tvSubscriptionFullPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_subscription_purchase, "field 'btnSubscriptionPurchase' and method 'onClickSubscriptionPurchase'");
    target.btnSubscriptionPurchase = (Button) view;
    // Purchase clicks call onClickSubscriptionPurchase, which passes the layout's current sku to
    // its listener.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickSubscriptionPurchase();
        }
      });
    view = finder.findRequiredView(source, R.id.button_subscription_cancel, "field 'btnSubscriptionCancel' and method 'onClickSubscriptionCancel'");
    target.btnSubscriptionCancel = (Button) view;
    // Cancel clicks go to onClickSubscriptionCancel, which passes the same sku to the listener's
    // unsubscribe callback.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickSubscriptionCancel();
        }
      });
  }

  public static void reset(PremiumSubscriptionOptionLayout target) {
    target.ivAtiveIcon = null;
    target.tvSubscriptionTitle = null;
    target.tvPopularTag = null;
    target.tvSubscriptionFullPrice = null;
    target.btnSubscriptionPurchase = null;
    target.btnSubscriptionCancel = null;
  }
}
