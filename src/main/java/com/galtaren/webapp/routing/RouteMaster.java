/*
 * Launches the app's screens by putting one Parcelable argument object into an explicit Intent
 * under a single extra key and handing that Intent to Android. Each launcher builds the Intent for
 * a target class and stores the bundle as EXTRA_BUNDLE. Some launchers then replace the Intent's
 * flags before starting it from a Context, an Activity or a support Fragment. The ACTIVITY_
 * constants let callers name a target through RouteMaster instead of importing the activity. As
 * the Javadoc examples show, a per-screen bundle object from the bundles package is the value
 * passed along.
 */
package com.galtaren.webapp.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.CookieCheckActivity;
import com.galtaren.webapp.ui.activity.DebugActivity;
import com.galtaren.webapp.ui.activity.EmailEntryActivity;
import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.GalleryActivity;
import com.galtaren.webapp.ui.activity.GroupSettingsActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;
import com.galtaren.webapp.ui.activity.InviteActivity;
import com.galtaren.webapp.ui.activity.LoginActivity;
import com.galtaren.webapp.ui.activity.NUXGalleryActivity;
import com.galtaren.webapp.ui.activity.NewGroupActivity;
import com.galtaren.webapp.ui.activity.PremiumActivity;
import com.galtaren.webapp.ui.activity.RegisterActivity;
import com.galtaren.webapp.ui.activity.ResetPasswordActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;

/**
 * Contains launch functions for all the activities in the app.
 */
public class RouteMaster {

	/**
	 * Every launcher below stores its argument object under this key. A started activity reads it
	 * back under the same key, so changing the string breaks each screen that unpacks its bundle.
	 */
	public static final String EXTRA_BUNDLE = "bundle";

	/**
	 * Typed as Class<?>, so any class fits. Nothing here checks that a target is an Activity
	 * subclass or that it matches the bundle type passed with it, so the caller must pair each
	 * screen with the right bundle class.
	 */
	public static final Class<?> ACTIVITY_ACCOUNT = AccountActivity.class;
	public static final Class<?> ACTIVITY_COOKIE_CHECK = CookieCheckActivity.class;
	public static final Class<?> ACTIVITY_DEBUG = DebugActivity.class;
	public static final Class<?> ACTIVITY_EMAIL_ENTRY = EmailEntryActivity.class;
	public static final Class<?> ACTIVITY_ENTRY = EntryActivity.class;
	public static final Class<?> ACTIVITY_GALLERY = GalleryActivity.class;
	public static final Class<?> ACTIVITY_GROUP_SETTINGS = GroupSettingsActivity.class;
	public static final Class<?> ACTIVITY_INTRO = IntroActivity.class;
	public static final Class<?> ACTIVITY_INVITE = InviteActivity.class;
	public static final Class<?> ACTIVITY_LOGIN = LoginActivity.class;
	public static final Class<?> ACTIVITY_NEW_GROUP = NewGroupActivity.class;
	public static final Class<?> ACTIVITY_NUX_GALLERY = NUXGalleryActivity.class;
	public static final Class<?> ACTIVITY_PREMIUM = PremiumActivity.class;
	public static final Class<?> ACTIVITY_REGISTER = RegisterActivity.class;
	public static final Class<?> ACTIVITY_RESET_PASSWORD = ResetPasswordActivity.class;
	public static final Class<?> ACTIVITY_TIMELINE = TimelineActivity.class;


	/*******************************************************************************************************************
	 * Activity start
	 *******************************************************************************************************************/
	/**
	 * Example:
	 * RouteMaster.startActivity(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite));
	 */
	public static void startActivity(Context context, Class<?> activityClass, @NonNull Parcelable bundle) {
		// The Intent names its component by class within the caller's package, so no intent filter
		// matching takes part in choosing the target.
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		// When context is not an Activity, Android generally requires FLAG_ACTIVITY_NEW_TASK. Only
		// the overload that takes flags can supply it.
		context.startActivity(intent);
	}

	/**
	 * Example:
	 * RouteMaster.startActivity(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite), FLAG_ACTIVITY_CLEAR_TOP);
	 */
	public static void startActivity(Context context, Class<?> activityClass, @NonNull Parcelable bundle, int flags) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		// setFlags replaces the flag set rather than adding to it, so the given value becomes the
		// Intent's complete set. For example, passing FLAG_ACTIVITY_CLEAR_TOP alone leaves exactly
		// that one flag.
		intent.setFlags(flags);
		context.startActivity(intent);
	}

	/*******************************************************************************************************************
	 * Activity startForResult
	 *******************************************************************************************************************/
	/**
	 * Example:
	 * RouteMaster.startActivityForResult(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite), REQUEST_CODE);
	 */
	public static void startActivityForResult(Activity context, Class<?> activityClass, @NonNull Parcelable bundle, int requestCode) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		// The result returns to this activity's onActivityResult, tagged with requestCode. Android
		// only delivers a result when requestCode is zero or greater.
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Example:
	 * RouteMaster.startActivityForResult(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite), FLAG_ACTIVITY_CLEAR_TOP, REQUEST_CODE);
	 */
	public static void startActivityForResult(Activity context, Class<?> activityClass, @NonNull Parcelable bundle, int flags, int requestCode) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		intent.setFlags(flags);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Example:
	 * RouteMaster.startActivityForResult(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite), REQUEST_CODE);
	 */
	public static void startActivityForResult(Fragment context, Class<?> activityClass, @NonNull Parcelable bundle, int requestCode) {
		// The fragment must be attached to an activity, because getActivity() supplies the Context
		// for the Intent and returns null once the fragment is detached.
		Intent intent = new Intent(context.getActivity(), activityClass);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		// Starting through the fragment, not its activity, sends the result to the fragment's own
		// onActivityResult.
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Example:
	 * RouteMaster.startActivityForResult(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite), FLAG_ACTIVITY_CLEAR_TOP, REQUEST_CODE);
	 */
	public static void startActivityForResult(Fragment context, Class<?> activityClass, @NonNull Parcelable bundle, int flags, int requestCode) {
		// Same as the four-argument fragment overload, except that flags replaces the Intent's
		// whole flag set before launch.
		Intent intent = new Intent(context.getActivity(), activityClass);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		intent.setFlags(flags);
		context.startActivityForResult(intent, requestCode);
	}
}
