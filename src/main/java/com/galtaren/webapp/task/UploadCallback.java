/*
 * Receives a task id and result, plus the error on failure.
 */
package com.galtaren.webapp.task;

import retrofit.RetrofitError;

public interface UploadCallback<T> {

	public void onSuccess(String aUuid, T t);

	public void onFailure(RetrofitError error, String id, T t);
}
