package com.galtaren.webapp.api.galtaren;

import android.content.Context;
import android.content.Intent;

import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.EntryActivityBundle;
import com.galtaren.webapp.util.EventBusHelper;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RequestErrorHandler implements ErrorHandler {
	private final Context mContext;
	
	public RequestErrorHandler(Context context) {
		this.mContext = context;
	}
	
	@Override
	public Throwable handleError(RetrofitError cause) {
		// No response means the request never got an HTTP reply, so neither status branch runs.
		Response r = cause.getResponse();
		if (r != null && r.getStatus() == 403) {
			// NOT AUTHORIZED
			GaltarenClient.getInstance(mContext).logout(mContext, new Callback<Object>(){
				@Override
				public void success(Object result, Response response) {
					// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
					RouteMaster.startActivity(mContext, RouteMaster.ACTIVITY_ENTRY, new EntryActivityBundle(), Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				@Override
				public void failure(RetrofitError error) {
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
