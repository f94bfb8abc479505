/*
 * Uploads one queued comment through the API client and reports the result to the callback given
 * to execute. That callback is kept in a field because Retrofit later calls success or failure on
 * this same object. On success the comment returned by the server gets the task id, the default
 * state and the current time. On failure the original payload is returned with its id set to the
 * task id.
 */
package com.galtaren.webapp.task;

import com.squareup.tape.Task;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.model.Comment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentUploadTask extends UploadTask<Comment> implements Task<UploadCallback>, Callback<Comment> {

	private UploadCallback uploadCallback;

	public CommentUploadTask(String uuid, Comment comment, int retryLimit) {
		super(uuid, comment, retryLimit);
	}

	public CommentUploadTask(String uuid, Comment comment) {
		super(uuid, comment);
	}

	public void execute(UploadCallback uploadCallback) {
		this.uploadCallback = uploadCallback;
		Comment comment = getPayload();
		// The payload is marked pending before the request is sent. The task id goes to
		// createComment along with the story id and the text.
		comment.state = Comment.STATE_PENDING;

		String commentUuid = getId();

		GaltarenApiClient galtaren = buildApiClient();
		galtaren.createComment(comment.storyId, commentUuid, comment.text, this);
	}

	@Override
	public void success(Comment comment, Response response) {
		String commentUuid = getId();
		DateTimeFormatter parser = ISODateTimeFormat.dateTime();
		DateTime dt = DateTime.now();
		// The timestamp is the device's current time in ISO date-time form, with milliseconds and
		// a zone offset.
		String timestamp = dt.toString(parser);
		// Update state of comment
		comment.state = Comment.STATE_DEFAULT;
		// This comment is the one parsed from the response, not the payload, and its id is
		// replaced by the task id.
		comment.id = commentUuid;
		comment.timestamp = timestamp;

		// execute must run before this, because uploadCallback is only assigned there.
		uploadCallback.onSuccess(commentUuid, comment);
	}

	@Override
	public void failure(RetrofitError error) {
		Comment comment = getPayload();
		String id = getId();
		comment.id = id;
		uploadCallback.onFailure(error, id, comment);
	}
}
