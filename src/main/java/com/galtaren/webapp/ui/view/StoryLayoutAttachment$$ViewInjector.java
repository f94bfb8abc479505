/*
 * Binds and clears StoryLayoutAttachment's container field. inject finds R.id.container in source
 * and casts it to LinearLayout, with findRequiredView failing when that view is absent, and reset
 * sets the field back to null.
 */
package com.galtaren.webapp.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class StoryLayoutAttachment$$ViewInjector
{
  public static void reset(StoryLayoutAttachment target)
  {
    target.mContainerLayout = null;
  }

  public static void inject(ButterKnife.Finder finder, StoryLayoutAttachment target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
    target.mContainerLayout = ((LinearLayout)view);
  }
}
