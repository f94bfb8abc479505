/*
 * Declares a callback with one no-argument method, onEmpty.
 */
package com.galtaren.webapp.task;

public interface UploadQueueCallback {
	public void onEmpty();
}
