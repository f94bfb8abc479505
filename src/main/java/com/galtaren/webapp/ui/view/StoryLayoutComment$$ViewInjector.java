/*
 * Binds StoryLayoutComment's comment view: inject finds R.id.story_comment in source and casts it
 * to CommentView, failing when it is absent, and reset clears the field to null.
 */
package com.galtaren.webapp.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class StoryLayoutComment$$ViewInjector
{
  public static void reset(StoryLayoutComment target)
  {
    target.mCommentView = null;
  }

  public static void inject(ButterKnife.Finder finder, StoryLayoutComment target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.story_comment, "field 'mCommentView'");
    target.mCommentView = ((CommentView)view);
  }
}
