/*
 * Keeps one shared Pusher connection and turns its channel events into posts on the app's event
 * buses. init stores the key and naming settings, builds the client and registers for
 * network-change events. After that, subscribeAllFamily and subscribeAllUser attach listeners to
 * channels whose names are built from templates. subscribedChannels is shared between subscription
 * callbacks and the unsubscribe paths, so loops only read a locked copy of it. A network change to
 * mobile or wifi reconnects a disconnected client, while disconnect unsubscribes every recorded
 * channel and closes the connection.
 */
package com.galtaren.webapp.service;

import android.content.Context;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PusherService implements ConnectionEventListener {

    private static final String LOG_TAG = "Pusher";
    /**
     * Placeholder tokens that the getChannel methods replace; each template below is built from
     * DELIMITER and one id token.
     */
    private static final String PREFIX = "{prefix}";
    private static final String DELIMITER = "{delimiter}";
    private static final String FAMILY_ID = "{familyId}";
    private static final String USER_ID = "{userId}";

    /**
     * Event names handed to safeSubcribe to choose which events each channel is bound for.
     */
    public static final String EVENT_ADD = "add";
    public static final String EVENT_REMOVE = "remove";
    public static final String EVENT_UPDATE = "update";
    public static final String EVENT_CREATE = "create";
    public static final String EVENT_DELETE = "delete";

    /**
     * With delimiter "-" and family "42", getChannelFamilyUpdates turns this into
     * "families-42-updates"; with the default empty delimiter it becomes "families42updates".
     */
    private static final String channelFamilyUpdates = "families" + DELIMITER + FAMILY_ID + DELIMITER + "updates";
    private static final String channelFamilyMembers = "families" + DELIMITER + FAMILY_ID + DELIMITER + "members";
    private static final String channelFamilyNotifications = "families" + DELIMITER + FAMILY_ID + DELIMITER + "notifications";
    private static final String channelUserFamilies = "users" + DELIMITER + USER_ID + DELIMITER + "families";
    private static final String channelUser = "users" + DELIMITER + USER_ID;

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static PusherService instance = null;

    private Pusher pusher;
    private Context mContext;
    /**
     * These stay empty until init supplies a non-null value; a null argument to a later init keeps
     * the earlier value.
     */
    private String mPrefix = "";
    private String mDelimiter = "";
    private String mKey = "";
    private boolean mAutoReconnect = true;

    /**
     * Entries are added only from subscription-success callbacks and removed by disconnect() and
     * unSubscribeAllFamily(). safeSubcribe skips any name already listed here.
     */
    private ArrayList<String> subscribedChannels = new ArrayList<String>();

    public static PusherService getInstance() {
        if (instance == null) {
            instance = new PusherService();
        }
        return instance;
    }

    /**
     * Must run before any subscribe call, because until then pusher is null and safeSubcribe,
     * reconnect and unSubscribeAllFamily do nothing. Null strings keep the values from an earlier
     * init, while the context is always replaced.
     */
    public void init(Context context, String key, String prefix, String delimiter) {
        if (key != null) mKey = key;
        if (prefix != null) mPrefix = prefix;
        if (delimiter != null) mDelimiter = delimiter;
        mContext = context;
        createPusher();
        // Unregistering first means that calling init again does not register this instance on the
        // bus a second time.
        EventBusHelper.NETWORK_BUS.unregister(this);
        EventBusHelper.NETWORK_BUS.register(this);
    }

    private void createPusher() {
        Log.e(LOG_TAG, "Create Pusher");
        // The client is built only once, so a key passed to a later init is not applied to the
        // existing connection.
        // With galtaren.server set ("host:port"), the local replacement's websocket is at port + 1.
        String server = System.getProperty("galtaren.server");
        if (pusher == null) pusher = server == null ? new Pusher(mKey) : new Pusher(mKey, new PusherOptions().setEncrypted(false)
                .setHost(server.split(":")[0]).setWsPort(Integer.parseInt(server.split(":")[1]) + 1));
        mAutoReconnect = true;
        // connect is called on every init, even when the client already existed, with this
        // instance as listener for the listed states.
        pusher.connect(this, ConnectionState.CONNECTING, ConnectionState.CONNECTED,
                ConnectionState.DISCONNECTING, ConnectionState.DISCONNECTED, ConnectionState.ALL);
    }

    /**
     * Copies the list under its lock, so loops can call into pusher without holding the lock and
     * do not see names that subscription callbacks add during the loop.
     */
    private ArrayList<String> channelsSnapshot() {
        synchronized (subscribedChannels) {
            return new ArrayList<String>(subscribedChannels);
        }
    }

    public void disconnect() {
        Log.e(LOG_TAG, "Disconnect");
        mAutoReconnect = false;
        if (pusher != null) {
            for (String channel : channelsSnapshot()) {
                Log.e(LOG_TAG, "Unsubscribe from " + channel);
                // An IllegalArgumentException for one channel is swallowed, so the remaining
                // channels are still unsubscribed.
                try {
                    pusher.unsubscribe(channel);
                } catch (IllegalArgumentException e) {
                }
            }
            pusher.disconnect();
        }
        // The record is cleared even when pusher is null, so later subscribe calls start from an
        // empty list.
        synchronized (subscribedChannels) {
            subscribedChannels.clear();
        }
    }

    /**
     * Subscribes at most once per name recorded in subscribedChannels and does nothing before
     * init. A name is recorded only when the subscription succeeds, so a second call for the same
     * name before then reaches pusher.subscribe again; any IllegalArgumentException from subscribe
     * is swallowed. Only eventNames are bound, and the wrapper logs each event and then forwards
     * it to listener.onEvent.
     */
    private void safeSubcribe(final String channel, final ChannelEventListener listener, String... eventNames) {
        if (pusher != null && !subscribedChannels.contains(channel)) {
            Log.e(LOG_TAG, "Subscribing to " + channel);
            final PusherService self = this;
            try {
                pusher.subscribe(channel, new ChannelEventListener() {
                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                        Log.e(LOG_TAG, "Subscription Successful " + channel);
                        synchronized (self.subscribedChannels) {
                            // Records the name that the client reports, under the same lock that
                            // channelsSnapshot, disconnect and unSubscribeAllFamily use.
                            self.subscribedChannels.add(channelName);
                        }
                    }

                    @Override
                    public void onEvent(String channelName, String event, final String data) {
                        Log.e(LOG_TAG, "Event Received: [" + event + "] for channel " + channelName);
                        Log.e(LOG_TAG, "Event Data: " + data);
                        listener.onEvent(channelName, event, data);
                    }
                }, eventNames);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange change) {
        Log.e(LOG_TAG, "State Change: " + change.getCurrentState().name());
    }

    @Override
    public void onError(String message, String code, Exception e) {
        Log.e(LOG_TAG, "Pusher Error: [" + code + "] " + message);
    }

    /**
     * Connects only from DISCONNECTED; in any other state the call only logs.
     */
    public void reconnect() {
        Log.e(LOG_TAG, "Reconnect");
        if (pusher != null && pusher.getConnection().getState().equals(ConnectionState.DISCONNECTED)) {
            pusher.connect(this, ConnectionState.CONNECTING, ConnectionState.CONNECTED,
                    ConnectionState.DISCONNECTING, ConnectionState.DISCONNECTED, ConnectionState.ALL);
        }
    }

    /**
     * Subscribes the three channels of familyId: notifications (create, delete), updates (update)
     * and members (add, update). safeSubcribe skips names already recorded, so calling this again
     * for the same family subscribes only channels not yet confirmed.
     */
    public void subscribeAllFamily(final String familyId) {
        safeSubcribe(getChannelFamilyNotifications(familyId), new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
                Log.e("Pusher", "Subscription succeeded for channel " + channelName);
            }

            @Override
            public void onEvent(String channelName, final String event, String data) {
                // Turns each two-character backslash-n sequence in the payload into a real
                // newline, so a payload of a, backslash, n, b becomes two lines. Only the
                // PUSHER_BUS event carries this text.
                final String escape = data.replace("\\n", "\n");

                // The payload is not used to find the notification: the full list is fetched again
                // with a null first argument, and nothing is posted if the request fails.
                GaltarenApiClient.getInstance().getNotifications(
                        null, new Callback<ArrayList<Notification>>() {
                            @Override
                            public void success(ArrayList<Notification> notifications, Response response) {
                                // Groups by familyId, keeping list order within each family:
                                // notifications for families a, b, a give {a=[first, third],
                                // b=[second]}.
                                HashMap<String, ArrayList<Notification>> familyNotifications = new HashMap<>();
                                for (Notification notification : notifications) {
                                    if (!familyNotifications.containsKey(notification.familyId)) {
                                        ArrayList<Notification> al = new ArrayList<>();
                                        al.add(notification);
                                        familyNotifications.put(notification.familyId, al);
                                    } else {
                                        familyNotifications.get(notification.familyId).add(notification);
                                    }
                                }
                                // This post is sticky, so a subscriber that registers later still
                                // gets the latest grouping; the next two posts reach only current
                                // subscribers.
                                EventBusHelper.NEW_CONTENT_BUS.postSticky(new EventBusHelper.NewContentNotificationtEvent(familyNotifications));
                                EventBusHelper.PUSHER_BUS.post(new EventBusHelper.PusherFamilyNotificationEvent(event, escape));
                                EventBusHelper.IAN_BUS.post(new EventBusHelper.NewNotificationsEvent(notifications, "IAN_EVENT : PusherFamilyNotificationEvent"));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        }
                );
            }
        }, EVENT_CREATE, EVENT_DELETE);

        safeSubcribe(getChannelFamilyUpdates(familyId), new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
                Log.e(LOG_TAG, "Subscription succeeded for channel " + channelName);
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
                // Update events are forwarded with their raw payload.
                EventBusHelper.PUSHER_BUS.post(new EventBusHelper.PusherFamilyUpdateEvent(event, data));
            }
        }, EVENT_UPDATE);

        safeSubcribe(getChannelFamilyMembers(familyId), new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
                Log.e(LOG_TAG, "Subscription succeeded for channel " + channelName);
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
                // Only payloads that contain the text avatar_url_scheme are forwarded and the rest
                // are dropped. The sticky event carries the familyId passed to subscribeAllFamily,
                // not one read from the payload.
                if (data.contains("avatar_url_scheme")) {
                    EventBusHelper.PUSHER_BUS.postSticky(
                            new EventBusHelper.PusherFamilyMemberEvent(familyId, event, data)
                    );
                }
            }
        }, EVENT_ADD, EVENT_UPDATE);
    }

    /**
     * Subscribes the user's family-list channel (add, remove), whose events go to PUSHER_BUS, and
     * the user's own channel (add, remove, update).
     */
    public void subscribeAllUser(String userId) {
        safeSubcribe(getChannelUserFamilies(userId), new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
                EventBusHelper.PUSHER_BUS.post(new EventBusHelper.PusherUserFamiliesEvent(event, data));
            }
        }, EVENT_ADD, EVENT_REMOVE);

        safeSubcribe(getChannelUser(userId), new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
            }
        }, EVENT_ADD, EVENT_REMOVE, EVENT_UPDATE);
    }

    /**
     * Unsubscribes every recorded channel, user channels included, and only while CONNECTED. Each
     * unsubscribed name is removed from the list, so a later safeSubcribe subscribes it again.
     */
    public void unSubscribeAllFamily() {
        Log.e(LOG_TAG, "Unsubscribe family channels");
        // In any state other than CONNECTED nothing is unsubscribed and the list keeps every name.
        if (pusher != null && pusher.getConnection().getState() == ConnectionState.CONNECTED) {
            for (String channel : channelsSnapshot()) {
                try {
                    pusher.unsubscribe(channel);
                } catch (IllegalArgumentException e) {
                }
                // The name is removed even when unsubscribe threw, so it can be subscribed again
                // later.
                synchronized (subscribedChannels) {
                    subscribedChannels.remove(channel);
                }
            }
        }
    }

    /**
     * Called through NETWORK_BUS, which only happens after init has set mContext. Any status other
     * than mobile or wifi leaves the connection as it is.
     */
    public void onEvent(EventBusHelper.NetworkStateChangedEvent event) {
        int status = NetworkUtil.getConnectivityStatus(mContext);
        if (status == NetworkUtil.TYPE_MOBILE || status == NetworkUtil.TYPE_WIFI) {
            reconnect();
        }
    }

    private String getChannelFamilyNotifications(String familyId) {
        return channelFamilyNotifications.replace(PREFIX, mPrefix).replace(DELIMITER, mDelimiter).replace(FAMILY_ID, familyId);
    }

    private String getChannelFamilyUpdates(String familyId) {
        return channelFamilyUpdates.replace(PREFIX, mPrefix).replace(DELIMITER, mDelimiter).replace(FAMILY_ID, familyId);
    }

    private String getChannelFamilyMembers(String familyId) {
        return channelFamilyMembers.replace(PREFIX, mPrefix).replace(DELIMITER, mDelimiter).replace(FAMILY_ID, familyId);
    }

    private String getChannelUserFamilies(String userId) {
        // With delimiter "." and user "7" this gives "users.7.families", and getChannelUser gives
        // "users.7".
        return channelUserFamilies.replace(PREFIX, mPrefix).replace(DELIMITER, mDelimiter).replace(USER_ID, userId);
    }

    private String getChannelUser(String userId) {
        return channelUser.replace(PREFIX, mPrefix).replace(DELIMITER, mDelimiter).replace(USER_ID, userId);
    }

    /**
     * Reports DISCONNECTED before init has built a client; otherwise it reads the client's state
     * again after logging it.
     */
    public ConnectionState getConnectionStatus() {
        if (pusher == null) return ConnectionState.DISCONNECTED;
        Log.e(LOG_TAG, "Pusher connection status :: " + pusher.getConnection().getState());
        return pusher.getConnection().getState();
    }
}
