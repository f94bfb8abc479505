/*
 * Looks up each view that PremiumActivity needs by resource id in the given source and stores it
 * in the matching field of the activity, cast to that field's type; reset clears those fields
 * again. findRequiredView fails with an error naming the field when an id is absent, using the
 * quoted description. A layout missing any of these eight ids therefore breaks injection instead
 * of leaving a null field.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class PremiumActivity$$ViewInjector {
  /**
   * Every lookup reuses the single view variable. Each cast must match the field's declared type,
   * so changing a layout element's class without changing the field makes injection throw a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.PremiumActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.premium_activity, "field 'mActivityLayout'");
    target.mActivityLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.container_premium_monthly, "field 'mSubscriptionOptionMonthly'");
    target.mSubscriptionOptionMonthly = (com.galtaren.webapp.ui.view.PremiumSubscriptionOptionLayout) view;
    view = finder.findRequiredView(source, R.id.container_premium_quarterly, "field 'mSubscriptionOptionQuarterly'");
    target.mSubscriptionOptionQuarterly = (com.galtaren.webapp.ui.view.PremiumSubscriptionOptionLayout) view;
    view = finder.findRequiredView(source, R.id.container_premium_yearly, "field 'mSubscriptionOptionYearly'");
    target.mSubscriptionOptionYearly = (com.galtaren.webapp.ui.view.PremiumSubscriptionOptionLayout) view;
    view = finder.findRequiredView(source, R.id.premium_banner, "field 'mPremiumBanner'");
    target.mPremiumBanner = (com.galtaren.webapp.ui.view.PremiumBanner) view;
    view = finder.findRequiredView(source, R.id.crouton_container, "field 'mCroutonContainer'");
    target.mCroutonContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressSpinner'");
    target.mProgressSpinner = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.premium_unavailable, "field 'mPremiumUnsupportedLayout'");
    target.mPremiumUnsupportedLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls all eight view fields so the activity holds no references to the old view tree; it
   * touches only the fields and never the views themselves.
   */
  public static void reset(com.galtaren.webapp.ui.activity.PremiumActivity target) {
    target.mActivityLayout = null;
    target.mSubscriptionOptionMonthly = null;
    target.mSubscriptionOptionQuarterly = null;
    target.mSubscriptionOptionYearly = null;
    target.mPremiumBanner = null;
    target.mCroutonContainer = null;
    target.mProgressSpinner = null;
    target.mPremiumUnsupportedLayout = null;
  }
}
