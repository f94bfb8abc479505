package com.galtaren.webapp.api.galtaren;

import android.content.Context;
import android.content.Intent;

import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.EntryActivityBundle;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.SharedPreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RequestErrorHandler implements ErrorHandler {
	private final Context mContext;

	/**
	 * Set while the logout for a 403 is under way. Parallel requests each get a 403 when the
	 * session ends, and only the first of them, while a cookie is still stored, logs out.
	 */
	private static final AtomicBoolean sLoggingOut = new AtomicBoolean(false);
	
	public RequestErrorHandler(Context context) {
		this.mContext = context;
	}
	
	@Override
	public Throwable handleError(RetrofitError cause) {
		// No response means the request never got an HTTP reply, so neither status branch runs.
		Response r = cause.getResponse();
		if (r != null && r.getStatus() == 403
				&& !SharedPreferenceManager.getStringValue(mContext, "cookie").isEmpty()
				&& sLoggingOut.compareAndSet(false, true)) {
			// NOT AUTHORIZED
			GaltarenClient.getInstance(mContext).logout(mContext, new Callback<Object>(){
				@Override
				public void success(Object result, Response response) {
					// The cookie is gone by now, so later 403s of the old session do nothing.
					sLoggingOut.set(false);
					// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity;
					// CLEAR_TASK leaves no screen of the old session behind the entry.
					RouteMaster.startActivity(mContext, RouteMaster.ACTIVITY_ENTRY, new EntryActivityBundle(),
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				@Override
				public void failure(RetrofitError error) {
					// The logout did not complete, so a later 403 may start it again.
					sLoggingOut.set(false);
				}
			});
		} 
		if (r != null && r.getStatus() == 500) {
			// Something on the API Side is broken, is it our network?
			EventBusHelper.NETWORK_BUS.post(new EventBusHelper.ForceNetworkCheckEvent());
		}
		// The original error is always returned, so callers still get their failure callback.
		return cause;
	}
}
