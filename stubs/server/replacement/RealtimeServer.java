/*
 * Stand-in for the Pusher realtime service: a websocket server speaking the protocol that
 * com.pusher:pusher-java-client 0.3.3 uses (connection_established, subscribe,
 * subscription_succeeded, channel events, ping/pong), fed by BackendServer's changes.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Clients connect at {@code ws://127.0.0.1:<port>/app/<key>?...}; every channel is public, so a
 * subscribe is granted at once. publish sends an event to every socket subscribed to the channel.
 */
public class RealtimeServer extends WebSocketServer {

    private final Map<WebSocket, Set<String>> mSubscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger mSocketIds = new AtomicInteger();

    public RealtimeServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/app/")) {
            conn.close(4001, "Unknown app");
            return;
        }
        mSubscriptions.put(conn, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", mSocketIds.incrementAndGet() + "." + System.identityHashCode(conn));
        data.addProperty("activity_timeout", 120);
        send(conn, "pusher:connection_established", null, data.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        mSubscriptions.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg = new JsonParser().parse(message).getAsJsonObject();
        String event = msg.has("event") ? msg.get("event").getAsString() : "";
        JsonElement data = msg.get("data");
        // The client sends data as an object; accept a JSON string too, as Pusher does.
        if (data != null && data.isJsonPrimitive()) data = new JsonParser().parse(data.getAsString());
        String channel = data != null && data.isJsonObject() && data.getAsJsonObject().has("channel")
                ? data.getAsJsonObject().get("channel").getAsString() : null;
        Set<String> channels = mSubscriptions.get(conn);
        if (event.equals("pusher:subscribe") && channel != null && channels != null) {
            channels.add(channel);
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if (event.equals("pusher:unsubscribe") && channel != null && channels != null) {
            channels.remove(channel);
        } else if (event.equals("pusher:ping")) {
            send(conn, "pusher:pong", null, "{}");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) mSubscriptions.remove(conn);
    }

    /** True once some client has subscribed to the channel; tests wait on it before changes. */
    public boolean isSubscribed(String channel) {
        for (Set<String> channels : mSubscriptions.values()) if (channels.contains(channel)) return true;
        return false;
    }

    /**
     * Sends payload (JSON text) as the event to the channel's subscribers. The app strips one
     * level of quoting from data itself, so data carries the payload as a JSON string literal
     * (double-encoded). Escaped newlines become raw ones, which both the app's unquoting and its
     * Gson parse then keep as newlines.
     */
    public void publish(String channel, String event, String payload) {
        String data = new JsonPrimitive(payload.replace("\\n", "\n")).toString();
        for (Map.Entry<WebSocket, Set<String>> e : mSubscriptions.entrySet()) {
            if (e.getValue().contains(channel)) send(e.getKey(), event, channel, data);
        }
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        if (channel != null) frame.addProperty("channel", channel);
        frame.addProperty("data", data);
        try {
            conn.send(frame.toString());
        } catch (RuntimeException e) {
            // the socket closed meanwhile
        }
    }
}
