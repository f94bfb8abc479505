/*
 * Keeps pending notifications in memory in one shared instance, held two ways: a list sorted by
 * contentPosition, and a map from notification id to notification that is rebuilt in the same
 * order. Notifications arrive through init or through bus events that call add and addAll. Lookups
 * by content type and content id scan the map in that order. Marking a notification seen reports
 * its id to the API and drops it from both views, either directly or through a
 * RemoveNotificationEvent that this instance also receives.
 */
package com.galtaren.webapp.api.galtaren;

import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationHandler {
	
	private static NotificationHandler instance = null;
	public static final int TYPE_COMMENT = 0;
	public static final int TYPE_STORY = 1;
	private GaltarenApiClient api;

	// Linked Hashmap Maintains Insertion Order
	private LinkedHashMap<String, Notification> newContent = new LinkedHashMap<String, Notification>();
	private ArrayList<Notification> mNotifications = new ArrayList<Notification>();
	
	/**
	 * The instance is registered on IAN_BUS only here, so the onEvent methods below get no events
	 * until getInstance has been called once.
	 */
	public static NotificationHandler getInstance() {
		if ( instance == null ) {
			instance = new NotificationHandler();
			EventBusHelper.IAN_BUS.register(instance);
		}
		return instance;
	}
	
	/**
	 * Initialize the Notification Handler
	 */
	public void init(ArrayList<Notification> notifications) {
		api = GaltarenApiClient.getInstance();
		
		// Sorts the caller's list in place by ascending contentPosition, so positions 3, 1, 2
		// become 1, 2, 3. That same list object then becomes mNotifications, so the caller and the
		// handler share it.
		Collections.sort( notifications, new Comparator<Notification>() {
			@Override
			public int compare(Notification lhs, Notification rhs) {
				return Integer.valueOf(lhs.contentPosition).compareTo(Integer.valueOf(rhs.contentPosition));
			}
		});
		
		mNotifications = notifications;
		for ( Notification notification : notifications) {
			// newContent is not cleared first, so entries from earlier calls stay in the map.
			newContent.put(notification.id, notification);
		}
	}
	
	/**
	 * Add Notification.
	 * @param notification
	 */
	public void add ( Notification notification ) {
		Log.e("EventBus", "NotificationHandler :: Notificatipon Added");
		
		// contains decides duplicates with Notification's equals, not by comparing ids.
		if ( !mNotifications.contains(notification) ) {
			mNotifications.add(notification);
		}
		
		Collections.sort( mNotifications, new Comparator<Notification>() {
			@Override
			public int compare(Notification lhs, Notification rhs) {
				return Integer.valueOf(lhs.contentPosition).compareTo(Integer.valueOf(rhs.contentPosition));
			}
		});
		
		// The map is emptied and refilled from the freshly sorted list, so its iteration order,
		// which the lookups rely on, follows contentPosition.
		newContent.clear();
		Notification n;
		for (int i = 0; i < mNotifications.size(); i++) {
			n = mNotifications.get(i);
			
			Log.e("New Content", "Adding Notification :: " + n.id);
			
			newContent.put(n.id, n);
		}
	}
	
	/**
	 * Add All Notifications 
	 * @param notifications
	 */
	public void addAll ( ArrayList<Notification> notifications ) {
		Log.e("EventBus", "NotificationHandler :: Notifications Added");
		// Only items not already held are appended.
		for ( Notification notification : notifications ) {
			if ( !mNotifications.contains(notification) ) {
				mNotifications.add(notification);
			}
		}
		
		Collections.sort( mNotifications, new Comparator<Notification>() {
			@Override
			public int compare(Notification lhs, Notification rhs) {
				return Integer.valueOf(lhs.contentPosition).compareTo(Integer.valueOf(rhs.contentPosition));
			}
		});
		
		// Same rebuild as in add, done once after the whole batch.
		newContent.clear();
		Notification n;
		for (int i = 0; i < mNotifications.size(); i++) {
			n = mNotifications.get(i);
			newContent.put(n.id, n);
		}
	}
	
	/**
	 * Get the Notification for the content specified.
	 * Null if content notification does not exists
	 * @param type
	 * @param contentId
	 * @return String Content Notification ID
	 */
	public String getNotificationId ( String type, String contentId ) {
		Log.e("New Content", "Checking for Notification :: "+contentId);
		
		// Returns the key of the first entry whose contentType and contentId both match, so when
		// several match, the lowest contentPosition wins.
		for ( Map.Entry<String, Notification> e : newContent.entrySet() ) {
			Log.e("New Content", "Checking Notification :: "+e.getValue().contentType+" "+e.getValue().contentId);
			if ( e.getValue().contentType.equals(type) && e.getValue().contentId.equals(contentId) ) {
				Log.e("New Content", "Notification Found :: "+e.getKey() );
				return e.getKey();
			}
		}
		
		return null;
	}
	
	/**
	 * Get Notification for the content specified
	 * @param type
	 * @param contentId
	 * @return Notification or NULL if there is no Notification
	 */
	public Notification getNotification ( String type, String contentId ) {
		Log.e("New Content", "Checking for Notification :: "+contentId);
		for ( Map.Entry<String, Notification> e : newContent.entrySet()) {
			Log.e("New Content", "Checking Notification :: "+e.getValue().contentType+" "+e.getValue().contentId);
			if ( e.getValue().contentType.equals(type) && e.getValue().contentId.equals(contentId) ) {
				Log.e("New Content", "Notification Found :: "+e.getKey() );
				return e.getValue();
			}
		}		
		return null;
	}
	
	/**
	 * Mark a notification as seen and remove it from the list
	 * @param id Notification ID
	 */
	public void markSeen(String id) {
		Log.e("EventBus", "NotificationHandler :: Notification Seen");
		// Stops at the first entry with this id, since removing it shifts the later indexes.
		for ( int i = 0; i < mNotifications.size(); i++ ) {
			if ( mNotifications.get(i).id.equals(id)) {
				mNotifications.remove(i);
				break;
			}
		}
		newContent.remove(id);
		// The local entries are gone before this request is sent and no callback is given, so the
		// call's outcome does not change them.
		GaltarenApiClient.getInstance().markNotificationSeen(id, true, null);
	}
	
	/**
	 * Remove All Notifications/Content Notifications
	 */
	public void clear () {
		newContent.clear();
		mNotifications.clear();
	}
	
	
	/**
	 * Mark a notification as seen
	 * @param notification Notification
	 */
	public void markSeen( Notification notification ) {
		Log.e("EventBus", "NotificationHandler :: Notification Seen");
		// Unlike markSeen(String), nothing is removed locally here. On success a
		// RemoveNotificationEvent is posted, which onEvent(RemoveNotificationEvent) below handles.
		// On failure the notification stays.
		GaltarenApiClient.getInstance().markNotificationSeen(notification.id, true, new retrofit.Callback<Notification>() {
			@Override
			public void success(Notification seenNotification, Response response) {
				// Remove Notification from pool.. This even will then trigger NotificationHandler to Remove it
				EventBusHelper.IAN_BUS.post(new EventBusHelper.RemoveNotificationEvent(seenNotification, "NotificationHandler : Mark Seen"));
			}
			@Override
			public void failure(RetrofitError error) {}
		});
	}

	public void onEvent(EventBusHelper.NewNotificationEvent nne) {
		Log.e("IAN", "New Notification");
		add(nne.notification);
	}

	public void onEvent(EventBusHelper.NewNotificationsEvent nne) {
		Log.e("IAN", "New Notification Collection");
		addAll(nne.notifications);
	}
	
	public void onEvent ( EventBusHelper.SeenNotificationEvent sne ) {
		Log.e("IAN", "Seen Notification");
		markSeen(sne.notification);
		// Removes the notification at once rather than waiting for the API. The event that the
		// success callback posts later finds no entry with that id and changes nothing.
		EventBusHelper.IAN_BUS.post(new EventBusHelper.RemoveNotificationEvent(sne.notification, "NotificationHandler : SeenNotificationEvent"));
	}
	
	// Listen for Removal of Notifications from outside of the Notification Handler 
	public void onEvent(EventBusHelper.RemoveNotificationEvent nde) {
		Log.e("InAppNotification", "Remove Notification From Notification Handler ["+nde.notification.id+"]");
		// Matches by id, so a notification object returned by the API still removes the local
		// copy.
		for ( int i = 0; i < mNotifications.size(); i++ ) {
			if ( mNotifications.get(i).id.equals(nde.notification.id)) {
				mNotifications.remove(i);
				break;
			}
		}		
		newContent.remove(nde.notification.id);
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes alter the handler's state.
	 */
	public ArrayList<Notification> getNotifications() {
		return mNotifications;
	}
	
	public LinkedHashMap<String,Notification> getNotificationsContent() {
		return newContent;
	}

}
