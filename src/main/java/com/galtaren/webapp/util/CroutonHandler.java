/*
 * Base for per-activity Crouton message handlers that listen on an EventBus. Constructors keep the
 * activity and bus, then call defineCustomCroutons; registration is guarded by isRegistered so
 * repeated calls are harmless.
 */
package com.galtaren.webapp.util;

import android.app.Activity;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public abstract class CroutonHandler {

	private EventBus mBus;
	private Activity mActivity;
	@SuppressWarnings("unused")
	private ViewGroup mParent;
	public CroutonHandler(Activity activity, EventBus bus) {
		mActivity = activity;
		mBus = bus;
		// Runs before subclass field initializers, so subclass fields set there are not yet
		// initialized.
		defineCustomCroutons();
	}
	
	public CroutonHandler(Activity activity, ViewGroup parent, EventBus bus) {
		mActivity = activity;
		mParent = parent;
		mBus = bus;
		defineCustomCroutons();
	}
	
	protected abstract void defineCustomCroutons();
	public abstract void bind(ViewGroup parent);
	public abstract void onEvent(Object event);
	
	public void registerEventBus() {
		if(!mBus.isRegistered(this)) {
			mBus.register(this);
		}
	}
	
	public void unregisterEventBus() {
		if(mBus.isRegistered(this)) {
			mBus.unregister(this);
		}
	}
	
	public void cancelAllCroutons() {
		Crouton.cancelAllCroutons();
		Crouton.clearCroutonsForActivity(mActivity);
	}
}
