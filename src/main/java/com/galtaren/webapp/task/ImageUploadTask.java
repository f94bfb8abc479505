/*
 * Uploads the thumb file of an Image payload with uploadImage, passing both flags as false where
 * the high-res task passes true. It forwards the Boolean result, or false on failure, to the
 * callback stored by execute. No file is deleted here.
 */
package com.galtaren.webapp.task;

import com.squareup.tape.Task;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.model.Image;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageUploadTask extends UploadTask<Image> implements Task<UploadCallback>, Callback<Boolean> {

	private UploadCallback uploadCallback;
	
	public ImageUploadTask(String uuid, Image thumb) {
		super(uuid, thumb);
	}

	public ImageUploadTask(String uuid, Image thumb, int retryLimit) {
		super(uuid, thumb, retryLimit);
	}
	
	public void execute(UploadCallback uploadCallback) {
		this.uploadCallback = uploadCallback;
		GaltarenApiClient galtaren = buildApiClient();
		Image thumb = getPayload();
		String id = getId();
        // The payload's thumb field must hold the file to send, and the upload is keyed by the
        // task id.
        galtaren.uploadImage(thumb.thumb, id, false, false, this);
	}

	@Override
	public void success(Boolean success, Response response) {
        String id = getId();
        uploadCallback.onSuccess(id, success);
	}

	@Override
	public void failure(RetrofitError error) {
        String id = getId();
        uploadCallback.onFailure(error, id, false);
	}

}
