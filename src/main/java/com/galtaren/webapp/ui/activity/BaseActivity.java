/*
 * Hosts each subclass screen inside a shared base layout that holds a toolbar, a container and a
 * crouton strip, and ties presenter attach and detach to the activity lifecycle. onCreate creates
 * and attaches presenters, then passes any saved state and intent extras to subclass hooks. A
 * parcelable stored under the key "bundle" is handed to onHandleIntentParcelable. setContentView
 * builds the frame before inflating the subclass layout into it. On each resume, presenters
 * reattach, the push service reconnects and a toast warns when the API base URL is a dev or stage
 * one. The options menu handles up navigation and switches the environment of both API clients.
 */
package com.galtaren.webapp.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nineoldandroids.animation.ValueAnimator;
import com.galtaren.webapp.Application;
import com.galtaren.webapp.BuildConfig;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.invite.InviteApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.ui.IMvpView;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.galtaren.webapp.util.NetworkCroutonHandler;
import com.galtaren.webapp.util.SharedPreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public abstract class BaseActivity<T> extends AppCompatActivity implements IMvpView {

  /**
   * Set in onCreate only after extras are handled, and used only by the environment menu items.
   */
  private GaltarenApiClient mGaltarenApiClient;

  // Layout
  private RelativeLayout mRootLayout;
  private ExtendedToolbar mExtendedToolbar;
  private RelativeLayout mLayoutContainer;
  private LinearLayout mLayoutCroutonContainer;

  /**
   * Null until setContentView or setCroutonContainer runs, which is why the lifecycle methods
   * check it.
   */
  private NetworkCroutonHandler mNetworkCroutonHandler;

  /**
   * Presenters are created and attached before saved state and extras are handled, so those
   * handlers can use them. mGaltarenApiClient is still null while they run.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createPresenters();
    attachToPresenters();
    if (savedInstanceState != null) {
      onHandleSavedInstanceState(savedInstanceState);
    }
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      onHandleExtras(extras);
    }
    mGaltarenApiClient = GaltarenApiClient.getInstance();
    initRecentsCard();
  }

  protected void onHandleExtras(Bundle extras) {
    // The cast to T is unchecked because of erasure, so a parcelable of another type under
    // "bundle" fails with ClassCastException only when the subclass override receives it.
    T data = extras.getParcelable("bundle");
    if (data != null) {
      onHandleIntentParcelable(data);
    }
  }

  private void initRecentsCard() {
    // TaskDescription exists only from API 21, so older devices skip the custom label, icon and
    // white colour on the recents card.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
      ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("Kinfold", bm, Color.parseColor("#ffffff"));
      setTaskDescription(taskDescription);
      bm.recycle();
    }
  }

  @Override protected void onPause() {
    if (mNetworkCroutonHandler != null) {
      mNetworkCroutonHandler.onPause();
    }
    // Detaching here pairs with the reattach in onResume, so presenters do not reach the view
    // while it is paused.
    detachFromPresenters();
    super.onPause();
  }

  @Override protected void onResume() {
    if (mNetworkCroutonHandler != null) {
      mNetworkCroutonHandler.onResume();
    }
    // Also runs right after onCreate, which has already attached once.
    attachToPresenters();
    PusherService.getInstance().reconnect();
    // Non-release builds fall through to the DEBUG branches. For example, a debug build on the
    // stage URL shows "DEBUG build connected to STAGE", and any other URL shows no toast.
    performServerCheck();
    super.onResume();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Application application = (Application) getApplication();
    // The application is notified before presenters are reattached.
    application.onActivityResult(this);

    attachToPresenters();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    detachFromPresenters();
  }

  private void performServerCheck() {
    if (BuildConfig.BUILD_TYPE.equals("release") && GaltarenApiClient.getInstance().getBaseUrl(this).equals("https://dev.kinfold.example/api/")) {
      Toast.makeText(this, "RELEASE build connected to DEV", Toast.LENGTH_LONG).show();
    } else if (BuildConfig.BUILD_TYPE.equals("release") && GaltarenApiClient.getInstance().getBaseUrl(this).equals("https://stage.kinfold.example/api/")) {
      Toast.makeText(this, "RELEASE build connected to STAGE", Toast.LENGTH_LONG).show();
    } else if (GaltarenApiClient.getInstance().getBaseUrl(this).equals("https://dev.kinfold.example/api/")) {
      Toast.makeText(this, "DEBUG build connected to DEV", Toast.LENGTH_LONG).show();
    } else if (GaltarenApiClient.getInstance().getBaseUrl(this).equals("https://stage.kinfold.example/api/")) {
      Toast.makeText(this, "DEBUG build connected to STAGE", Toast.LENGTH_LONG).show();
    }
  }

  @Override public void setContentView(int layoutResID) {
    // Always inflates the base layout. The requested id is inflated later into its container, so
    // initLayout must run first for the later steps to find their views.
    super.setContentView(R.layout.activity_base);
    initLayout();
    initToolbar();
    initExtendedLayout(layoutResID);
    initNetworkHandler();
  }

  @Override public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
  }

  /**
   * No-op by default. It runs only when a saved bundle exists, after presenters are attached.
   */
  protected void onHandleSavedInstanceState(Bundle bundle) {

  }

  abstract void onHandleIntentParcelable(T data);

  abstract void initUIValues();

  abstract void initUIData();

  // OVERRIDE METHODS
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates no menu, so environment items appear only if a subclass inflates them.
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The flag is stored before navigating, so the parent screen can read it on arrival.
        SharedPreferenceManager.setBooleanValue(this, "navigated-up", true);
        NavUtils.navigateUpFromSameTask(this);
        break;
      case R.id.action_env_dev:
        // Both clients receive the same value: dev passes 2, stage 1 and live 0.
        InviteApiClient.getInstance().setEnv(this, 2);
        mGaltarenApiClient.setEnv(this, 2);
        break;
      case R.id.action_env_stage:
        InviteApiClient.getInstance().setEnv(this, 1);
        mGaltarenApiClient.setEnv(this, 1);
        break;
      case R.id.action_env_live:
        InviteApiClient.getInstance().setEnv(this, 0);
        mGaltarenApiClient.setEnv(this, 0);
        break;
      default:
        break;
    }
    // Returns true for every item, including unknown ones.
    return true;
  }

  //  PUBLIC METHODS
  @Override public Context getContext() {
    return this;
  }

  public void hideToolbar() {
    mExtendedToolbar.setVisibility(View.GONE);

    // Zeroing the margins lets the container take the space the hidden toolbar left.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutContainer.getLayoutParams();
    lp.setMargins(0, 0, 0, 0);
    mLayoutContainer.setLayoutParams(lp);
  }

  public void displayCrouton(int resourceId, Style style) {
    Crouton.makeText(this, resourceId, style, mLayoutCroutonContainer).show();
  }

  public void displayCrouton(LinearLayout container, int resourceId, Style style) {
    Crouton.makeText(this, resourceId, style, container).show();
  }

  public void animateCrouton() {
    // Doubles the current measured height, so 48 animates to 96 over 500 ms. If the container is
    // not yet measured, the height is 0 and the animation goes from 0 to 0.
    int origHeight = mLayoutCroutonContainer.getMeasuredHeight();
    int newHeight = mLayoutCroutonContainer.getMeasuredHeight() * 2;

    ValueAnimator anim = ValueAnimator.ofInt(origHeight, newHeight);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(final ValueAnimator valueAnimator) {

        int val = (Integer) valueAnimator.getAnimatedValue();
        // Reassigning the params and requesting layout makes the new height apply on each frame.
        ViewGroup.LayoutParams layoutParams = mLayoutCroutonContainer.getLayoutParams();
        layoutParams.height = val;
        mLayoutCroutonContainer.setLayoutParams(layoutParams);
        mLayoutCroutonContainer.invalidate();
        mLayoutCroutonContainer.requestLayout();
      }
    });
    anim.setDuration(500);
    anim.start();
  }

  public void clearCroutons() {
    Crouton.cancelAllCroutons();
  }

  private void initLayout() {
    mExtendedToolbar = (ExtendedToolbar) findViewById(R.id.extended_toolbar);
    mLayoutCroutonContainer = (LinearLayout) findViewById(R.id.crouton_container);
    mLayoutContainer = (RelativeLayout) findViewById(R.id.container);
    mRootLayout = (RelativeLayout) findViewById(R.id.base_activity);
  }

  private void initToolbar() {
    if (mExtendedToolbar != null) {
      setSupportActionBar(mExtendedToolbar.getToolbar());
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
      }
    }
  }

  public void setCustomToolbar(ExtendedToolbar toolbar) {
    // Only replaces the field. A later setContentView overwrites it from the base layout, and the
    // action bar set in initToolbar is not changed.
    mExtendedToolbar = toolbar;
  }

  public void setCroutonContainer(LinearLayout croutonContainer) {
    mLayoutCroutonContainer = croutonContainer;
    // Builds a new network handler for the new container in place of the old one.
    initNetworkHandler();
  }

  private void initExtendedLayout(int layoutResID) {
    // Passing false keeps the child's own layout params, which are then passed to addView
    // explicitly.
    View childLayout = getLayoutInflater().inflate(layoutResID, mLayoutContainer, false);
    mLayoutContainer.addView(childLayout, childLayout.getLayoutParams());

    // Assumes a ColorDrawable background; another drawable type throws ClassCastException. The
    // root takes the child's colour so the frame around it matches.
    ColorDrawable childBackground = (ColorDrawable) childLayout.getBackground();
    if (childBackground != null) {
      mRootLayout.setBackgroundColor(childBackground.getColor());
    }

    // Injection runs after the child is added, so the subclass's views can be found.
    ButterKnife.inject(this);
  }

  private void initNetworkHandler() {
    mNetworkCroutonHandler = new NetworkCroutonHandler(this, mLayoutCroutonContainer);
    mNetworkCroutonHandler.init();
  }

}
