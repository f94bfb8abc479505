/*
 * Base class for upload tasks. It holds the id, the payload, a Context, a state value and a retry
 * count with its limit, and it builds the API client used for requests. canRetry holds while the
 * count is below the limit, so the default limit of 5 allows counts 0 through 4. setContext must
 * come before buildApiClient, because both preference reads and setEnv use the context.
 */
package com.galtaren.webapp.task;

import android.content.Context;

import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.util.SharedPreferenceManager;

public class UploadTask<T> {
	
	private static final int DEFAULT_RETRY_LIMIT = 5;
	private int retryLimit;
	private int retryCount;
	private State state;
	private Context context;
	private T payload;
	private String id;

	public UploadTask(String id, T payload) {
		this.retryLimit = 0;
		this.retryCount = 0;
		this.retryLimit = DEFAULT_RETRY_LIMIT;
		this.payload = payload;
		this.id = id;
	}

	public UploadTask(String id, T payload, int retryLimit) {
		this.retryLimit = 0;
		this.retryCount = 0;
		this.retryLimit = retryLimit;
		this.payload = payload;
		this.id = id;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public T getPayload() {
		return payload;
	}

	public void setPayload(T payload) {
		this.payload = payload;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void incrementRetryCount() {
		retryCount++;
	}

	public boolean canRetry() {
		return retryCount < retryLimit;
	}

	/**
	 * Zeroes the count and reports whether a retry is allowed, which is false only when the limit
	 * is zero or negative.
	 */
	public boolean resetRetryCount() {
		retryCount = 0;
		return canRetry();
	}

	public enum State {
		WAITING, PROCESSING, RETRYING, CANCELLED, DNR
	}

	/*
	 * Build an API client; the stored environment flag is read but environment 0 is always used.
	 */
	public GaltarenApiClient buildApiClient() {
		GaltarenApiClient galtaren = GaltarenApiClient.getInstance();
		int environment = SharedPreferenceManager.getIntValue(context, "environment-flag", 2);
        environment = 0;
		galtaren.setEnv(context, environment);

		// Use cookie for authentication
		String authCookie = SharedPreferenceManager.getStringValue(context, "cookie");
		if (!authCookie.isEmpty()) {
			galtaren.setAuthCookie(authCookie);
		}
		return galtaren;
	}
}
