/*
 * Binds PremiumBanner's toolbar, title and subtitle views from a source found through
 * ButterKnife's Finder, and routes toolbar clicks to onClickBanner. reset clears the same three
 * fields.
 */
package com.galtaren.webapp.ui.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class PremiumBanner$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PremiumBanner target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing, so the inflated
    // layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.premium_banner_toolbar, "field 'mToolbar' and method 'onClickBanner'");
    target.mToolbar = (Toolbar) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickBanner();
        }
      });
    view = finder.findRequiredView(source, R.id.premium_banner_title, "field 'mTitleView'");
    target.mTitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.premium_banner_subtitle, "field 'mSubtitleView'");
    target.mSubtitleView = (TextView) view;
  }

  public static void reset(PremiumBanner target) {
    target.mToolbar = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
  }
}
