package com.galtaren.webapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.dialog.DialogHelper;

/**
 * Process-wide singleton. It sets a crash flag in shared preferences and offers a report dialog on
 * the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Activity currentActivity;
	/** Application context, so a crash before any activity has started can still set the flag. */
	private Context appContext;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private boolean hasPreviousCrash;

	private static CrashHandler handler = null;
	public static synchronized CrashHandler getInstance() {
		if(handler == null) {
			handler = new CrashHandler();
		}
		return handler;
	}
	
	/**
	 * The flag is written first because the default handler normally ends the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		//- Save crash state, then pass on to the default handler
		SharedPreferenceManager.setBooleanValue(appContext, "has-previous-crash", true);
		
		if(defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
		
	}
	
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
	/**
	 * Uses currentActivity, so setCurrentActivity must have been called.
	 */
	private void resetBoolean() {
		SharedPreferenceManager.setBooleanValue(currentActivity, "has-previous-crash", false);
	}
	
	public void checkForPreviousCrash(Context context) {
		hasPreviousCrash = SharedPreferenceManager.getBooleanValue(context, "has-previous-crash");
		if(hasPreviousCrash) {
			makeReportDialog(context);
		}
	}
	
	/**
	 * Call once at start-up. The earlier default is kept so the system's own crash handling still
	 * runs.
	 */
	public void registerHandler(Context context) {
		appContext = context.getApplicationContext();
		// A second Application in the same process (as under Robolectric) must not make this
		// handler its own default, which would recurse on every crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	
	/**
	 * Both buttons clear the flag, so the dialog appears once per crash. Exceptions while building
	 * or showing it are ignored.
	 */
	private void makeReportDialog(final Context context) {
		try {
			
			MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
		
	    		@Override
	    		public void onPositive(MaterialDialog dialog) {
	    			resetBoolean();
	    			//- Email User
	    			User user = GaltarenClient.getInstance(context).getCurrentUser();
	    			// No user is stored when the crash came before log in.
	    			Intent emailIntent = SupportHelper.makeCrashSupportEmailIntent(currentActivity, user != null ? user.email : "", "", false);
	    			currentActivity.startActivity(emailIntent);
	    		}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					resetBoolean();
				}
			};
			
			MaterialDialog crashDialog = DialogHelper.makeCrashDialog(context, callback);
			crashDialog.show();
		
		} catch(Exception e) {
			
		}
		
	}
}
