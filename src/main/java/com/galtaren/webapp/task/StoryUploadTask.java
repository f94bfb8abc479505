/*
 * Creates one story on the server for several families in one request. The payload's image and
 * video uuids become a comma-separated list and an order map. The family-to-story id map becomes a
 * "family:story" list, and all of these go to createStory with this object as the callback. The
 * Context overload first refreshes the media from the local data client. On success each family
 * entry yields a copy of the payload carrying that entry's ids, and on failure the payload alone
 * is returned.
 */
package com.galtaren.webapp.task;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.tape.Task;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.data.GaltarenDataClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoryUploadTask extends UploadTask<Story> implements Task<UploadCallback>,
		Callback<ArrayList<Story>> {
	private static final long serialVersionUID = -7146245039254156495L;
	private UploadCallback uploadCallback;
	private HashMap<String, String> familyStoryIds;
	/**
	 * This is kept apart from the base id so getId can fall back to the first family story id when
	 * it is null.
	 */
	private String uuid;

	/**
	 * Leaves the payload, the map and the uuid null, so getId returns an empty string.
	 */
	public StoryUploadTask() {
		this(null, null, null);
	}

	public StoryUploadTask(String uuid, Story story, HashMap<String, String> familyStoryIds) {
		super(uuid, story);
		this.familyStoryIds = familyStoryIds;
		this.uuid = uuid;
	}

	public StoryUploadTask(String uuid, Story story, int retryLimit,
			HashMap<String, String> familyStoryIds) {
		super(uuid, story, retryLimit);
		this.familyStoryIds = familyStoryIds;
		this.uuid = uuid;
	}

	public void execute(UploadCallback uploadCallback, Context context) {
		Story story = getPayload();

		// Update local story with uploaded image info.
		for (int i = 0; i < story.images.size(); i++) {
			// Only the uuid is copied from the stored image record, whereas videos below are
			// replaced by the stored object. Entries with no stored record keep their values.
			Image image = GaltarenDataClient.getInstance(context).getImage(
					story.images.get(i).uuid);
			if (image != null) {
				story.images.get(i).uuid = image.uuid;
			}
		}

		// Update local story with uploaded video info.
		for (int i = 0; i < story.videos.size(); i++) {
			Video video = GaltarenDataClient.getInstance(context).getVideo(
					story.videos.get(i).uuid);
			if (video != null) {
				story.videos.set(i, video);
			}
		}
		execute(uploadCallback);
	}

	public void execute(UploadCallback uploadCallback) {
		this.uploadCallback = uploadCallback;
		GaltarenApiClient galtaren = buildApiClient();
		Story story = getPayload();

		String id = getId();
		// For example, 2 images and 1 video give 3.
		int numMedia = story.images.size() + story.videos.size();

		ArrayList<String> combinedAttachments = combineAttachments();
		// Both the order map and the string are built from one list, so their positions match:
		// images first, then videos, in payload order.
		Map<String, Integer> orderedAttachments = orderAttachments(combinedAttachments);
		String attachments = concatAttachments(combinedAttachments);

		// A map of f1→s1 and f2→s2 yields "f1:s1,f2:s2", in HashMap iteration order, which need
		// not match insertion order.
		String aFamilyStoryIds = buildFamilyStoryIdString();
		galtaren.createStory(id, story.text, numMedia, aFamilyStoryIds,
				attachments, orderedAttachments, this);
	}

	@Override
	public void success(ArrayList<Story> stories, Response response) {
		DateTimeFormatter parser = ISODateTimeFormat.dateTime();
		DateTime dt = DateTime.now();
		String timestamp = dt.toString(parser);

		ArrayList<Story> returnStories = new ArrayList<Story>();
		Story story = getPayload();
		Gson gson = new Gson();

		// The response list is not read; one result story, a copy of the payload, is built per
		// family entry.
		for (Map.Entry<String, String> familyStoryId : familyStoryIds.entrySet()) {

			String familyId = familyStoryId.getKey();
			String storyId = familyStoryId.getValue();

			// The Gson round trip gives each family its own Story instance. Setting id and
			// familyId then changes neither the payload nor the other copies, and every copy gets
			// the one timestamp taken before the loop.
			Story newStory = gson.fromJson(gson.toJson(story), Story.class);

			newStory.id = storyId;
			newStory.familyId = familyId;

			newStory.state = Story.STATE_DEFAULT;
			newStory.timestamp = timestamp;
			returnStories.add(newStory);
		}
		// With an empty family map the callback receives an empty list.
		uploadCallback.onSuccess(getId(), returnStories);
	}

	@Override
	public void failure(RetrofitError error) {
		Story story = getPayload();
		// Unlike success, this returns the payload itself rather than a copy, with its id set.
		story.id = getId();
		ArrayList<Story> stories = new ArrayList<Story>();
		stories.add(story);
		uploadCallback.onFailure(error, getId(), stories);
	}

	@Override
	public String getId() {
		String uuid = "";
		if (this.uuid != null) {
			uuid = this.uuid;
		} else if (familyStoryIds != null && familyStoryIds.entrySet().iterator().hasNext()) {
			uuid = familyStoryIds.entrySet().iterator().next().getValue();
		}
		return uuid;
	}

	private String buildFamilyStoryIdString() {
		String familyStoryIdString = "";
		if (familyStoryIds != null) {
			for (Map.Entry<String, String> familyStoryId : familyStoryIds.entrySet()) {

				String familyId = familyStoryId.getKey();
				String storyId = familyStoryId.getValue();
				familyStoryIdString = familyStoryIdString.concat(familyId);
				familyStoryIdString = familyStoryIdString.concat(":");
				familyStoryIdString = familyStoryIdString.concat(storyId);
				familyStoryIdString = familyStoryIdString.concat(",");
			}

			if (familyStoryIdString.length() > 0) {
				// Removes the comma left after the last pair. The check skips an empty map, so the
				// result stays "".
				familyStoryIdString = familyStoryIdString.substring(0,
						(familyStoryIdString.length() - 1));
			}
		}
		return familyStoryIdString;
	}

	/**
	 * Joins the ids with commas, so a, b, c gives "a,b,c". An empty list gives null, not an empty
	 * string.
	 */
	private String concatAttachments(ArrayList<String> combinedAttachments) {
		String attachment = "";
		if (combinedAttachments.size() > 0) {
			for (int i = 0; i < combinedAttachments.size(); i++) {
				attachment = attachment.concat(combinedAttachments.get(i));
				if (i < combinedAttachments.size() - 1) {
					attachment = attachment.concat(",");
				}
			}
		} else {
			attachment = null;
		}
		return attachment;
	}

	private ArrayList<String> combineAttachments() {
		ArrayList<String> storyAttachments = new ArrayList<String>();
		Story story = getPayload();
		for (Image image : story.images) {
			storyAttachments.add(image.uuid);
		}

		for (Video video : story.videos) {
			storyAttachments.add(video.uuid);
		}

		return storyAttachments;
	}

	private Map<String, Integer> orderAttachments(ArrayList<String> combinedAttachments) {
		Map<String, Integer> attachmentOrder = new HashMap<String, Integer>();
		if (combinedAttachments.size() > 0) {
			for (int i = 0; i < combinedAttachments.size(); i++) {
				// Keys take the form order[id] with a zero-based position, so the second id b maps
				// "order[b]" to 1. A repeated id keeps its later index, and an empty list gives
				// null.
				attachmentOrder.put("order[" + combinedAttachments.get(i) + "]", i);
			}
		} else {
			attachmentOrder = null;
		}
		return attachmentOrder;
	}
}
