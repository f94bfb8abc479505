/*
 * Uploads an image file with uploadImage, passing the task id and both boolean flags set to true,
 * and reports the outcome to the callback saved by execute. On success the local file is deleted
 * before the callback hears of it. On failure the file stays on disk and false is reported with
 * the id.
 */
package com.galtaren.webapp.task;

import com.squareup.tape.Task;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HighResImageUploadTask extends UploadTask<File> implements Task<UploadCallback>, Callback<Boolean> {

    private UploadCallback uploadCallback;

    public HighResImageUploadTask(String uuid, File payload) {
        super(uuid, payload);
    }

    public HighResImageUploadTask(String uuid, File payload, int retryLimit) {
        super(uuid, payload, retryLimit);
    }

    @Override
    public void execute(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
        GaltarenApiClient galtaren = buildApiClient();
        File file = getPayload();
        String id = getId();
        galtaren.uploadImage(file, id, true, true, this);
    }

    @Override
    public void success(Boolean success, Response response) {
        File file = getPayload();
        // The result of delete is not checked, so success is reported even if the file remains.
        file.delete();
        String id = getId();
        uploadCallback.onSuccess(id, success);
    }

    @Override
    public void failure(RetrofitError error) {
        String id = getId();
        uploadCallback.onFailure(error, id, false);
    }

}
