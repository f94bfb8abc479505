/*
 * Declares a callback with no-argument success and failure methods.
 */
package com.galtaren.webapp.task;

public interface ProcessorCallback {
	public void onSuccess();
	public void onFailure();
}
