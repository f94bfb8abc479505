package com.galtaren.webapp.nux.component.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtaren.webapp.R;

/**
 * Full-screen translucent dialog that shows a bitmap copy of the anchor over itself and passes
 * taps to the real anchor.
 */
public abstract class NuxOverlayView extends Dialog implements View.OnClickListener,
    DialogInterface.OnShowListener {

  private ImageView container;
  private View mAnchor;

  public NuxOverlayView(final Context context) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
  }

  /**
   * Only this overload looks up the container, so subclasses must use it. The layout must hold an
   * ImageView with id anchor_view_container, and updateTextViews runs only after that lookup.
   */
  @Override
  public void setContentView(int layoutId) {
    super.setContentView(layoutId);
    container = (ImageView) findViewById(R.id.anchor_view_container);
    updateTextViews();
  }

  /**
   * Call after setContentView and after the anchor has been laid out, before show(). Otherwise
   * its size is zero and the drawing cache it is copied from is empty.
   */
  public void setAnchorView(final View anchor) {
    mAnchor = anchor;
    // The overlays are built on the Application context, which has no window to show a dialog
    // in, so the dialog joins the window of the screen that holds the anchor.
    final WindowManager.LayoutParams params = getWindow().getAttributes();
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    params.token = anchor.getWindowToken();

    final Point point = getPoint(anchor);

    final RelativeLayout.LayoutParams containerLP =
        new RelativeLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
    // Screen coordinates count the status bar, so its height is subtracted. An anchor at y 300
    // with a 75 px bar gets top margin 225.
    containerLP.setMargins(point.x, point.y - getStatusBarHeight(), 0, 0);
    container.setLayoutParams(containerLP);

    // Posted so the circle has been laid out before its screen position and size are read.
    container.post(new Runnable() {
      @Override
      public void run() {
        final ImageView pulsatingCircle = (ImageView) findViewById(R.id.anchor_view_circle);

        // center the pulsating circle, based on anchor center point
        final Point anchorCenterPoint = getCenterPoint(anchor);
        final Point circleCenterPoint = getCenterPoint(pulsatingCircle);
        final RelativeLayout.LayoutParams pulsatingCircleLayoutParams =
            new RelativeLayout.LayoutParams(pulsatingCircle.getLayoutParams());
        // Moves the circle by the gap between both centres. An anchor centre at x 200 and a circle
        // centre at x 50 give a left margin of 150.
        pulsatingCircleLayoutParams.setMargins(anchorCenterPoint.x - circleCenterPoint.x,
            anchorCenterPoint.y - circleCenterPoint.y, 0, 0);
        pulsatingCircle.setLayoutParams(pulsatingCircleLayoutParams);

        // start a scale animation on it
        final ScaleAnimation fade_in =
            new ScaleAnimation(1f, 1.8f, 1f, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Grows to 1.8 times its size around its own centre in 400 ms, then shrinks back,
        // repeating forever.
        fade_in.setDuration(400);
        fade_in.setRepeatCount(Animation.INFINITE);
        fade_in.setRepeatMode(Animation.REVERSE);
        pulsatingCircle.startAnimation(fade_in);
      }
    });

    // obtain a reference of the anchor cache into a new bitmap object
    anchor.setDrawingCacheEnabled(true);
    // Copies the cache because disabling caching on the next line can release it.
    final Bitmap viewCapture = Bitmap.createBitmap(anchor.getDrawingCache());
    anchor.setDrawingCacheEnabled(false);

    // Set the bitmap object has image source for the  ImageView
    container.setImageBitmap(viewCapture);
    container.setOnClickListener(this);
  }

  private int getStatusBarHeight() {
    int result = 0;
    int resourceId =
        getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
    // Without a status_bar_height resource the height stays 0 and no offset is applied.
    if (resourceId > 0) {
      result = getContext().getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  private Point getPoint(final View v) {
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    return new Point(x, y);
  }

  private Point getCenterPoint(final View v) {
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    int x = location[0] + v.getWidth() / 2;
    int y = location[1] + v.getHeight() / 2;
    return new Point(x, y);
  }

  /**
   * Clicks the real anchor before closing, so the anchor's own click handler still runs.
   */
  @Override
  public void onClick(final View v) {
    mAnchor.performClick();
    dismiss();
  }

  /**
   * Returns the ImageView copy, not the view passed to setAnchorView.
   */
  protected View getAnchorView() {
    return container;
  }

  protected abstract void updateTextViews();

}
