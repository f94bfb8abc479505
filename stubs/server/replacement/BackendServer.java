/*
 * Stand-in for the app's outside hosts: the Galtaren REST backend (GaltarenService), the invites
 * API (InviteService), the version-check file and the media host that serves uploaded photos,
 * videos and avatars. A small in-memory server on localhost, written from the app's own calls
 * (shared/API.md); RealtimeServer carries its changes to the app as Pusher events.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the Galtaren API under {@code /api/}, the invites API under {@code /i/} (and at the root),
 * the version-check JSON under {@code /android-shutdown/} and media under {@code /media/}. It is a
 * plain HTTP/1.1 server on a socket, not the JDK's HttpServer, because that one rewrites the
 * header name to "Set-cookie" and the app only takes a header named exactly "Set-Cookie".
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String COOKIE_NAME = "sid";

    static class UserRec {
        String id, name, email, password, avatar = "";
        boolean emailNotifications = true, trialUsed, willRenew, dropbox, deleted;
        String premiumType, premiumPlatform, premiumProduct, premiumToken, dropboxToken;
        long premiumStart, premiumExpiration, trialExpiration;
        Set<String> pushTokens = new LinkedHashSet<>();
        int exports, resetMails;
    }

    static class FamilyRec {
        String id, name, creator, inviteToken, created;
        List<String> members = new ArrayList<>(), historic = new ArrayList<>();
    }

    static class StoryRec {
        String id, family, poster, text = "", timestamp;
        List<String> attachments = new ArrayList<>();
    }

    static class CommentRec {
        String id, story, poster, text = "", timestamp;
    }

    static class AttachmentRec {
        String id, contentType, type;
        byte[] data, original;
        boolean isFinal, isFullRes;
        int width, height;
    }

    static class NotificationRec {
        String id, user, family, contentType, contentId, storyId, commentId = "", timestamp;
        boolean seen;
    }

    static class InviteRec {
        String id, family, ip;
        boolean completed, deleted;
    }

    /** One parsed request; args holds the wildcard path segments of the last matched route. */
    static class Req {
        String method, path, ip;
        String[] segs;
        Map<String, String> headers = new HashMap<>(), query = new HashMap<>(), form = new LinkedHashMap<>();
        Map<String, Part> parts = new HashMap<>();
        List<String> args = new ArrayList<>();
        UserRec user;
        byte[] body;
    }

    static class Part {
        String contentType, filename;
        byte[] data;
    }

    static class Res {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        List<String[]> headers = new ArrayList<>();
    }

    private final Map<String, UserRec> mUsers = new LinkedHashMap<>();
    private final Map<String, FamilyRec> mFamilies = new LinkedHashMap<>();
    private final Map<String, StoryRec> mStories = new LinkedHashMap<>();
    private final Map<String, List<CommentRec>> mComments = new HashMap<>();
    private final Map<String, AttachmentRec> mAttachments = new HashMap<>();
    private final List<NotificationRec> mNotifications = new ArrayList<>();
    private final Map<String, InviteRec> mInvites = new LinkedHashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private String mVersionCheck;
    private String mVersionCheckFile;
    private long mLastTime;
    private int mCounter;
    /**
     * Checks a purchase (product id, token) with the store. The real backend asks the store; this
     * one can't, so it refuses every paid subscription unless a test hands in its store's check.
     */
    private BiPredicate<String, String> mPurchaseCheck = (product, token) -> false;

    private ServerSocket mServerSocket;
    private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-backend");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> mOpen = Collections.synchronizedSet(new LinkedHashSet<>());
    private RealtimeServer mRealtime;
    private String mBase;

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1 at the given port (0 picks a free one) and starts serving. */
    public BackendServer start(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mBase = "http://127.0.0.1:" + mServerSocket.getLocalPort();
        mPool.execute(() -> {
            while (!mServerSocket.isClosed()) {
                try {
                    Socket s = mServerSocket.accept();
                    mOpen.add(s);
                    mPool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** The root every media URL starts with, e.g. http://127.0.0.1:40123. */
    public String getBaseUrl() {
        return mBase;
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (mOpen) {
            for (Socket s : mOpen) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
        mPool.shutdownNow();
    }

    /** Events go out through this server whenever the data changes. */
    public void setRealtime(RealtimeServer realtime) {
        mRealtime = realtime;
    }

    // ---------------------------------------------------------------- seeding and inspection for tests

    /** A test's store, which checks the purchases it sold. */
    public synchronized void setPurchaseCheck(BiPredicate<String, String> check) {
        mPurchaseCheck = check;
    }

    /** Version-check JSON served for every language; null (the default) answers 404. */
    public synchronized void setVersionCheck(String json) {
        setVersionCheck(null, json);
    }

    /** Version-check JSON served for one language only (e.g. "en"), or for every one when null. */
    public synchronized void setVersionCheck(String lang, String json) {
        mVersionCheck = json;
        mVersionCheckFile = lang == null ? null : "version-check-" + lang + ".json";
    }

    public synchronized String createUser(String name, String email, String password) {
        UserRec u = new UserRec();
        u.id = "u" + (++mCounter);
        u.name = name;
        u.email = email;
        u.password = password;
        mUsers.put(u.id, u);
        return u.id;
    }

    public synchronized String createFamily(String userId, String name) {
        FamilyRec f = newFamily("f" + (++mCounter), name, mUsers.get(userId));
        return f.id;
    }

    /** Adds a user to a family as joining by its invite token would. */
    public synchronized void addMember(String familyId, String userId) {
        join(mFamilies.get(familyId), mUsers.get(userId));
    }

    /** Posts a story as the given member; returns its id. */
    public synchronized String postStory(String userId, String familyId, String text) {
        return putStory("s" + (++mCounter), familyId, mUsers.get(userId), text, new ArrayList<>()).id;
    }

    /** Comments as the given user; returns the comment id. */
    public synchronized String postComment(String userId, String storyId, String text) {
        return putComment(storyId, "c" + (++mCounter), mUsers.get(userId), text).id;
    }

    /** A session for the user, as the Cookie header value the app would send. */
    public synchronized String createSession(String userId) {
        String token = token();
        mSessions.put(token, userId);
        return COOKIE_NAME + "=" + token;
    }

    /** Ends every session of the user, as an expiry on the server would; the next call answers 403. */
    public synchronized void endSessions(String userId) {
        mSessions.values().removeIf(userId::equals);
    }

    /** An invite to the family for the device at 127.0.0.1, found by the invites API's IP check. */
    public synchronized String addInvite(String familyId) {
        InviteRec i = new InviteRec();
        i.id = "i" + (++mCounter);
        i.family = familyId;
        i.ip = "127.0.0.1";
        mInvites.put(i.id, i);
        return i.id;
    }

    /**
     * The user (by id or email) as the app sees it, plus what the server keeps about it:
     * push_tokens, exports, reset_mails, dropbox_token, premium_token. Null if unknown.
     */
    public synchronized JsonObject user(String idOrEmail) {
        UserRec u = mUsers.containsKey(idOrEmail) ? mUsers.get(idOrEmail) : byEmail(idOrEmail);
        if (u == null) return null;
        JsonObject o = userJson(u);
        JsonArray tokens = new JsonArray();
        for (String t : u.pushTokens) tokens.add(new JsonPrimitive(t));
        o.add("push_tokens", tokens);
        o.addProperty("exports", u.exports);
        o.addProperty("reset_mails", u.resetMails);
        o.addProperty("dropbox_token", u.dropboxToken == null ? "" : u.dropboxToken);
        o.addProperty("premium_token", u.premiumToken == null ? "" : u.premiumToken);
        return o;
    }

    public synchronized JsonObject family(String id) {
        FamilyRec f = mFamilies.get(id);
        return f == null ? null : familyJson(f);
    }

    /** The family's stories, newest first, as the timeline sends them. */
    public synchronized JsonArray stories(String familyId) {
        JsonArray a = new JsonArray();
        for (StoryRec s : familyStories(familyId)) a.add(storyJson(s));
        return a;
    }

    public synchronized JsonObject story(String id) {
        StoryRec s = mStories.get(id);
        return s == null ? null : storyJson(s);
    }

    /** The bytes kept for an upload: the full-resolution original when there is one. */
    public synchronized byte[] attachment(String uuid) {
        AttachmentRec a = mAttachments.get(uuid);
        return a == null ? null : a.original != null ? a.original : a.data;
    }

    public synchronized JsonObject invite(String id) {
        InviteRec i = mInvites.get(id);
        return i == null ? null : inviteJson(i);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                Req req = new Req();
                String[] rl = line.split(" ");
                req.method = rl[0];
                req.ip = ((InetSocketAddress) s.getRemoteSocketAddress()).getAddress().getHostAddress();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(req.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                req.body = readBody(in, req.headers);
                String target = rl.length > 1 ? rl[1] : "/";
                int q = target.indexOf('?');
                req.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) parseForm(target.substring(q + 1), req.query);
                Res res;
                try {
                    res = handle(req);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    res = error(500, "Server error");
                }
                StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " " + (res.status < 400 ? "OK" : "Error") + "\r\n");
                head.append("Content-Type: ").append(res.contentType).append("\r\n");
                head.append("Content-Length: ").append(res.body.length).append("\r\n");
                for (String[] h : res.headers) head.append(h[0]).append(": ").append(h[1]).append("\r\n");
                head.append("\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(req.method)) out.write(res.body);
                out.flush();
                if ("close".equalsIgnoreCase(req.headers.get("connection"))) break;
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            mOpen.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8).replace("\r", "");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                b.write(in.readNBytes(n));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) ;
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }

    private Res handle(Req req) {
        String ct = req.headers.getOrDefault("content-type", "");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), req.form);
        } else if (ct.startsWith("multipart/form-data")) {
            parseMultipart(req.body, ct, req.parts);
        }
        List<String> segs = new ArrayList<>();
        for (String seg : req.path.split("/")) if (!seg.isEmpty()) segs.add(decode(seg));
        req.segs = segs.toArray(new String[0]);
        String first = req.segs.length > 0 ? req.segs[0] : "";
        synchronized (this) {
            switch (first) {
                case "":
                    return json(200, obj("status", "ok"));
                case "api":
                    req.segs = Arrays.copyOfRange(req.segs, 1, req.segs.length);
                    return galtaren(req);
                case "i":
                    req.segs = Arrays.copyOfRange(req.segs, 1, req.segs.length);
                    return invites(req);
                case "v1":
                case "status":
                    return invites(req);
                case "android-shutdown":
                    return mVersionCheck != null && req.segs.length == 2 && req.segs[1].startsWith("version-check-")
                            && (mVersionCheckFile == null || mVersionCheckFile.equals(req.segs[1]))
                            ? raw(200, "application/json; charset=UTF-8", mVersionCheck.getBytes(StandardCharsets.UTF_8))
                            : error(404, "Not found");
                case "media":
                    return media(req);
                default:
                    return error(404, "Not found");
            }
        }
    }

    /** True when method and path match; "*" segments are collected into req.args. */
    private static boolean is(Req req, String method, String pattern) {
        String[] p = pattern.isEmpty() ? new String[0] : pattern.split("/");
        if (!req.method.equals(method) || p.length != req.segs.length) return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) args.add(req.segs[i]);
            else if (!p[i].equals(req.segs[i])) return false;
        }
        req.args = args;
        return true;
    }

    private String arg(Req req, int i) {
        return req.args.get(i);
    }

    // ---------------------------------------------------------------- Galtaren API

    private Res galtaren(Req req) {
        req.user = sessionUser(req.headers.get("cookie"));
        if (req.segs.length == 0 || is(req, "GET", "v2")) {
            // The API root is also the export; without a session it only answers reachability.
            if (req.user != null && req.segs.length > 0) req.user.exports++;
            return json(200, obj("status", "ok"));
        }
        if (is(req, "POST", "v2/me/login")) return login(req);
        if (is(req, "POST", "v2/me/register")) return register(req);
        if (is(req, "POST", "v2/me/logout")) {
            String token = cookieToken(req.headers.get("cookie"));
            if (token != null) mSessions.remove(token);
            return json(200, new JsonObject());
        }
        if (is(req, "POST", "v2/me/checkemail")) {
            String email = req.form.getOrDefault("email", "");
            JsonObject o = obj("success", true);
            o.addProperty("found", byEmail(email) != null);
            o.addProperty("email", email);
            return json(200, o);
        }
        if (is(req, "POST", "v2/me/resetmail")) {
            UserRec u = byEmail(req.form.getOrDefault("email", ""));
            if (u == null) return error(404, "Unknown email");
            u.resetMails++;
            return json(200, userJson(u));
        }
        if (is(req, "GET", "v2/family/join-info/*")) {
            FamilyRec f = byToken(arg(req, 0));
            if (f == null) return error(404, "Unknown invite");
            JsonObject group = obj("name", f.name);
            JsonArray members = new JsonArray();
            for (String m : f.members) members.add(userLite(mUsers.get(m)));
            group.add("members", members);
            JsonArray photos = new JsonArray();
            for (StoryRec s : familyStories(f.id)) {
                for (String a : s.attachments) {
                    AttachmentRec at = mAttachments.get(a);
                    if (at != null && "image".equals(at.type) && photos.size() < 3) photos.add(attachmentJson(at));
                }
            }
            group.add("photos", photos);
            return json(200, obj("group", group));
        }
        if (req.user == null) return error(403, "Not logged in");
        UserRec me = req.user;

        if (is(req, "GET", "v2/me")) return json(200, obj("user", userJson(me)));
        if (is(req, "PUT", "v2/me")) return updateMe(req, me);
        if (is(req, "POST", "v2/me/delete-account")) {
            if (!me.password.equals(req.form.get("password"))) return error(401, "Wrong password");
            for (FamilyRec f : new ArrayList<>(mFamilies.values())) if (f.members.contains(me.id)) leave(f, me);
            mSessions.values().removeIf(me.id::equals);
            // Kept as a historic member, so the posts it leaves behind still have a poster.
            me.deleted = true;
            // No body: the app reads this reply as Void, which Gson cannot build on this JVM.
            return raw(200, "application/json; charset=UTF-8", new byte[0]);
        }
        if (is(req, "GET", "v2/me/notification")) {
            String family = req.query.get("family_id");
            JsonArray a = new JsonArray();
            for (NotificationRec n : mNotifications) {
                if (n.user.equals(me.id) && !n.seen && (family == null || family.equals(n.family))) a.add(notificationJson(n));
            }
            return json(200, a);
        }
        if (is(req, "PUT", "v2/me/notification/*")) {
            for (NotificationRec n : mNotifications) {
                if (n.user.equals(me.id) && n.id.equals(arg(req, 0))) {
                    n.seen = !"false".equals(req.form.get("seen"));
                    return json(200, notificationJson(n));
                }
            }
            return error(404, "Unknown notification");
        }
        if (is(req, "GET", "v2/me/timeline/*")) return timeline(req, me);
        if (is(req, "PUT", "v2/family/*")) {
            FamilyRec f = mFamilies.get(arg(req, 0));
            String name = req.form.getOrDefault("name", "");
            if (f == null) {
                f = newFamily(arg(req, 0), name, me);
            } else {
                if (!f.creator.equals(me.id)) return error(401, "Only the creator can rename");
                f.name = name;
                push("families-" + f.id + "-updates", "update", familyJson(f));
            }
            return json(200, obj("family", familyJson(f)));
        }
        if (is(req, "DELETE", "v2/family/*")) {
            FamilyRec f = mFamilies.get(arg(req, 0));
            if (f == null || !f.members.contains(me.id)) return error(404, "Unknown family");
            leave(f, me);
            return json(200, userJson(me));
        }
        if (is(req, "DELETE", "v2/family/*/members/*")) {
            FamilyRec f = mFamilies.get(arg(req, 0));
            UserRec m = mUsers.get(arg(req, 1));
            if (f == null || m == null || !f.members.contains(m.id)) return error(404, "Unknown member");
            if (!f.creator.equals(me.id) && !m.id.equals(me.id)) return error(401, "Only the creator can remove members");
            leave(f, m);
            return json(200, wrapped("family", familyJson(f)));
        }
        if (is(req, "POST", "v2/family/*/reset-token")) {
            FamilyRec f = mFamilies.get(arg(req, 0));
            if (f == null || !f.members.contains(me.id)) return error(404, "Unknown family");
            if (!f.creator.equals(me.id)) return error(401, "Only the creator can reset the token");
            f.inviteToken = token().substring(0, 12);
            push("families-" + f.id + "-updates", "update", familyJson(f));
            return json(200, wrapped("family", familyJson(f)));
        }
        if (is(req, "POST", "v2/family/join")) {
            FamilyRec f = byToken(req.form.getOrDefault("invite_token", ""));
            if (f == null) return error(404, "Unknown invite");
            join(f, me);
            return json(200, obj("family", familyJson(f)));
        }
        if (is(req, "PUT", "v2/story/*")) return story(req, me);
        if (is(req, "DELETE", "v2/story/*")) {
            StoryRec s = mStories.get(arg(req, 0));
            if (s == null) return error(404, "Unknown story");
            FamilyRec f = mFamilies.get(s.family);
            if (!s.poster.equals(me.id) && (f == null || !f.creator.equals(me.id))) return error(401, "Not yours");
            JsonObject n = pusherNotification(s, null);
            mStories.remove(s.id);
            mNotifications.removeIf(x -> x.storyId.equals(s.id));
            push("families-" + s.family + "-notifications", "delete", obj("notification", n));
            return json(200, new JsonObject());
        }
        if (is(req, "PUT", "v2/story/*/comment/*")) {
            CommentRec c = putComment(arg(req, 0), arg(req, 1), me, req.form.getOrDefault("text", ""));
            JsonObject o = obj("comment", commentJson(c));
            StoryRec s = mStories.get(c.story);
            if (s != null) o.add("story", storyJson(s));
            return json(200, o);
        }
        if (is(req, "PUT", "v2/attachment/*")) return upload(req);
        if (is(req, "POST", "v2/me/notifications/android/*")) {
            me.pushTokens.add(arg(req, 0));
            return json(200, new JsonObject());
        }
        if (is(req, "DELETE", "v2/me/notifications/android/*")) {
            me.pushTokens.remove(arg(req, 0));
            return json(200, new JsonObject());
        }
        if (is(req, "POST", "v2/me/notifications/upgrade")) return json(200, new JsonObject());
        if (is(req, "POST", "v2/premium/subscribe")) return subscribe(req, me);
        if (is(req, "GET", "v2/vendor-keys")) {
            // A fixed placeholder is sent where a key issued by Pusher would be, so the key
            // identifies no real Pusher app.
            JsonObject o = obj("pusherKey", "YOUR_PUSHER_KEY");
            o.addProperty("syncChannelPrefix", "");
            o.addProperty("syncChannelTokenDelimiter", "-");
            return json(200, o);
        }
        if (is(req, "POST", "v2/me/login/dropbox")) {
            me.dropboxToken = req.form.get("dropbox_oauth2_token");
            me.dropbox = me.dropboxToken != null;
            return json(200, new JsonObject());
        }
        if (is(req, "DELETE", "v2/me/login/dropbox")) {
            me.dropboxToken = null;
            me.dropbox = false;
            return json(200, new JsonObject());
        }
        return error(404, "Not found");
    }

    private Res login(Req req) {
        UserRec u = byEmail(req.form.getOrDefault("email", ""));
        if (u == null || !u.password.equals(req.form.get("password"))) return error(401, "Incorrect email or password");
        return withSession(u);
    }

    private Res register(Req req) {
        String email = req.form.getOrDefault("email", "").trim();
        String password = req.form.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) return error(422, "Email and password are required");
        if (byEmail(email) != null) return error(409, "Email already registered");
        UserRec u = mUsers.get(createUser(req.form.getOrDefault("name", ""), email, password));
        if (req.form.containsKey("family_name")) newFamily("f" + (++mCounter), req.form.get("family_name"), u);
        FamilyRec f = req.form.containsKey("family_id") ? mFamilies.get(req.form.get("family_id")) : null;
        if (f != null) join(f, u);
        return withSession(u);
    }

    private Res withSession(UserRec u) {
        Res res = json(200, obj("user", userJson(u)));
        res.headers.add(new String[]{"Set-Cookie", createSession(u.id)});
        return res;
    }

    private Res updateMe(Req req, UserRec me) {
        Part avatar = req.parts.get("avatar");
        if (avatar != null) {
            AttachmentRec a = keep("avatar-" + me.id + "-" + (++mCounter), avatar.data, avatar.contentType, true, true);
            me.avatar = mBase + "/media/" + a.id + "/file";
        }
        Map<String, String> f = req.form;
        String email = f.get("email");
        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(me.email)) {
            if (!me.password.equals(f.get("password"))) return error(401, "Wrong password");
            if (byEmail(email) != null) return error(409, "Email taken");
            me.email = email;
        }
        if (f.get("name") != null && !f.get("name").isEmpty()) me.name = f.get("name");
        if (f.get("avatar") != null && f.get("avatar").startsWith("http")) me.avatar = f.get("avatar");
        if (f.containsKey("enable_email_notifications")) me.emailNotifications = "true".equals(f.get("enable_email_notifications"));
        for (FamilyRec fam : mFamilies.values()) {
            if (fam.members.contains(me.id)) push("families-" + fam.id + "-members", "update", memberEvent(me));
        }
        push("users-" + me.id, "update", userLite(me));
        return json(200, wrapped("user", userJson(me)));
    }

    private Res timeline(Req req, UserRec me) {
        FamilyRec f = mFamilies.get(arg(req, 0));
        if (f == null || !f.members.contains(me.id)) return error(404, "Unknown family");
        String before = cursor(req.query.get("before"));
        String after = cursor(req.query.get("after"));
        int limit = req.query.containsKey("limit") ? Integer.parseInt(req.query.get("limit")) : Integer.MAX_VALUE;
        List<StoryRec> family = familyStories(f.id);
        List<StoryRec> all = new ArrayList<>();
        for (StoryRec s : family) {
            if (before != null && s.timestamp.compareTo(before) >= 0) continue;
            if (after != null && s.timestamp.compareTo(after) < 0) continue;
            all.add(s);
        }
        List<StoryRec> page = all.subList(0, Math.min(limit, all.size()));
        JsonArray stories = new JsonArray();
        for (StoryRec s : page) stories.add(storyJson(s));
        JsonArray notifications = new JsonArray();
        for (NotificationRec n : mNotifications) {
            if (n.user.equals(me.id) && !n.seen && n.family.equals(f.id)) notifications.add(notificationJson(n));
        }
        JsonObject o = new JsonObject();
        o.add("stories", stories);
        o.add("notifications", notifications);
        o.add("family", familyJson(f));
        // next_page names the older page whenever there is one, an after= reply's too: the family's
        // stories are newest first, so its last is older than the page's last unless it ends there.
        String oldest = page.isEmpty() ? null : page.get(page.size() - 1).timestamp;
        boolean older = oldest != null && family.get(family.size() - 1).timestamp.compareTo(oldest) < 0;
        o.add("next_page", older ? new JsonPrimitive(oldest) : JsonNull.INSTANCE);
        return json(200, o);
    }

    /**
     * A paging value is a story id (as the app sends after=) or a timestamp (our next_page); an id
     * the server never got (a story still uploading) sets no bound.
     */
    private String cursor(String value) {
        if (value == null) return null;
        StoryRec s = mStories.get(value);
        return s != null ? s.timestamp : value.matches("\\d{4}-.*") ? value : null;
    }

    private Res story(Req req, UserRec me) {
        String text = req.form.get("text");
        List<String> attachments = new ArrayList<>();
        String imports = req.form.get("import_attachments");
        if (imports != null) for (String a : imports.split(",")) if (!a.trim().isEmpty()) attachments.add(a.trim());
        attachments.sort((a, b) -> Integer.compare(order(req, a), order(req, b)));
        Map<String, String> targets = new LinkedHashMap<>();
        String families = req.form.get("families");
        if (families != null) {
            for (String pair : families.split(",")) {
                String[] fs = pair.split(":");
                if (fs.length == 2) targets.put(fs[1].trim(), fs[0].trim());
            }
        }
        StoryRec existing = mStories.get(arg(req, 0));
        if (targets.isEmpty() && existing != null) targets.put(existing.id, existing.family);
        if (targets.isEmpty()) return error(422, "No families");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> t : targets.entrySet()) {
            FamilyRec f = mFamilies.get(t.getValue());
            if (f == null || !f.members.contains(me.id)) return error(404, "Unknown family " + t.getValue());
        }
        for (Map.Entry<String, String> t : targets.entrySet()) {
            out.add(storyJson(putStory(t.getKey(), t.getValue(), me, text, attachments)));
        }
        return json(200, obj("stories", out));
    }

    private static int order(Req req, String uuid) {
        String o = req.form.get("order[" + uuid + "]");
        return o == null ? Integer.MAX_VALUE : Integer.parseInt(o);
    }

    private Res upload(Req req) {
        Part file = req.parts.get("attachment");
        if (file == null) return error(422, "No attachment");
        boolean isFinal = "true".equals(partText(req, "is_final"));
        boolean fullRes = "true".equals(partText(req, "is_full_res"));
        keep(arg(req, 0), file.data, file.contentType, isFinal, fullRes);
        return json(200, obj("success", true));
    }

    private static String partText(Req req, String name) {
        Part p = req.parts.get(name);
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8).trim().replace("\"", "");
    }

    /**
     * Trial: type=trial, days. Paid: type=paid, token, product_id, refused unless the purchase check
     * passes; the period comes from the SKU.
     */
    private Res subscribe(Req req, UserRec me) {
        String type = req.form.getOrDefault("type", "");
        long now = now();
        if ("trial".equals(type)) {
            if (me.trialUsed) return error(409, "Trial already used");
            int days = Integer.parseInt(req.form.getOrDefault("days", "0"));
            me.trialUsed = true;
            me.premiumType = "trial";
            me.trialExpiration = now + days * 86400000L;
            me.premiumExpiration = me.trialExpiration;
            me.willRenew = false;
        } else if ("paid".equals(type)) {
            String product = req.form.getOrDefault("product_id", "");
            // Until a test calls setPurchaseCheck, the check refuses every product and token, so a
            // paid subscription always ends here with 402. A backend that asks the store would
            // accept a genuine purchase.
            if (!mPurchaseCheck.test(product, req.form.get("token"))) return error(402, "Purchase not verified");
            int months = product.contains("yearly") ? 12 : product.contains("quarterly") ? 3 : 1;
            me.premiumType = "paid";
            me.premiumToken = req.form.get("token");
            me.premiumProduct = product;
            me.premiumStart = now;
            me.premiumExpiration = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneOffset.UTC).plusMonths(months).toInstant().toEpochMilli();
            me.willRenew = true;
        } else {
            return error(422, "Unknown type");
        }
        me.premiumPlatform = req.form.getOrDefault("platform", "android");
        return json(200, obj("user", userJson(me)));
    }

    // ---------------------------------------------------------------- invites API

    private Res invites(Req req) {
        if (is(req, "GET", "status")) return json(200, obj("status", "ok"));
        if (is(req, "GET", "v1/check/ip") || is(req, "GET", "v1/check/cookie")) {
            InviteRec found = null;
            for (InviteRec i : mInvites.values()) {
                if (i.ip.equals(req.ip) && !i.completed && !i.deleted && mFamilies.containsKey(i.family)) found = i;
            }
            if (found != null && req.segs[2].equals("cookie")) {
                // Opened in a browser: hand the invite back to the app through its deep link.
                Res res = raw(302, "text/plain", new byte[0]);
                res.headers.add(new String[]{"Location", "kinfold://kinfold.example/invite?invite-token="
                        + mFamilies.get(found.family).inviteToken + "&invite-id=" + found.id});
                return res;
            }
            JsonObject o = new JsonObject();
            o.add("invite", found == null ? JsonNull.INSTANCE : inviteJson(found));
            return json(200, o);
        }
        boolean complete = is(req, "POST", "v1/invites/*/complete");
        if (complete || is(req, "DELETE", "v1/invites/*")) {
            InviteRec i = mInvites.get(arg(req, 0));
            if (i == null) return error(404, "Unknown invite");
            if (complete) i.completed = true;
            else i.deleted = true;
            JsonObject o = obj("id", i.id);
            o.addProperty("completed", i.completed);
            o.addProperty("deleted", i.deleted);
            return json(200, o);
        }
        return error(404, "Not found");
    }

    private JsonObject inviteJson(InviteRec i) {
        String token = mFamilies.containsKey(i.family) ? mFamilies.get(i.family).inviteToken : "";
        JsonObject o = obj("id", i.id);
        o.addProperty("invite_token", token);
        o.addProperty("inviteToken", token);
        o.addProperty("family_id", i.family);
        o.addProperty("completed", i.completed);
        o.addProperty("deleted", i.deleted);
        return o;
    }

    // ---------------------------------------------------------------- media

    /**
     * /media/<id>/file, /original or /thumbnail, each also with /convert (served unscaled); a video's
     * source is /media/<id>/encoded/<id>, as the app names a saved video after the segment after
     * "encoded".
     */
    private Res media(Req req) {
        AttachmentRec a = req.segs.length >= 3 ? mAttachments.get(req.segs[1]) : null;
        if (a == null) return error(404, "Not found");
        // Every thumbnail request gets the same blank 320 by 180 JPEG, built again on each call
        // whatever the attachment holds. A media host that renders thumbnails would take a frame
        // from the photo or video itself.
        if (req.segs[2].equals("thumbnail")) return raw(200, "image/jpeg", placeholderJpeg());
        // The /convert forms and /file get the stored bytes as uploaded, unscaled and unconverted.
        // Only /original chooses the full-resolution copy, and it falls back to data when there is
        // none.
        byte[] data = req.segs[2].equals("original") && a.original != null ? a.original : a.data != null ? a.data : a.original;
        return raw(200, a.contentType, data);
    }

    private static byte[] placeholderJpeg() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "jpg", b);
            return b.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    // ---------------------------------------------------------------- the work behind the routes

    private FamilyRec newFamily(String id, String name, UserRec creator) {
        FamilyRec f = new FamilyRec();
        f.id = id;
        f.name = name;
        f.creator = creator.id;
        f.created = timestamp();
        f.inviteToken = token().substring(0, 12);
        f.members.add(creator.id);
        mFamilies.put(id, f);
        push("users-" + creator.id + "-families", "add", familyJson(f));
        return f;
    }

    private void join(FamilyRec f, UserRec u) {
        if (f.members.contains(u.id)) return;
        f.members.add(u.id);
        f.historic.remove(u.id);
        push("families-" + f.id + "-members", "add", memberEvent(u));
        push("users-" + u.id + "-families", "add", familyJson(f));
    }

    private void leave(FamilyRec f, UserRec u) {
        f.members.remove(u.id);
        if (!f.historic.contains(u.id)) f.historic.add(u.id);
        if (f.creator.equals(u.id) && !f.members.isEmpty()) f.creator = f.members.get(0);
        mNotifications.removeIf(n -> n.user.equals(u.id) && n.family.equals(f.id));
        push("users-" + u.id + "-families", "remove", familyJson(f));
        push("families-" + f.id + "-updates", "update", familyJson(f));
    }

    /** Creates or updates the story; a new one notifies the family's other members. */
    private StoryRec putStory(String id, String familyId, UserRec poster, String text, List<String> attachments) {
        StoryRec s = mStories.get(id);
        boolean created = s == null;
        if (created) {
            s = new StoryRec();
            s.id = id;
            s.family = familyId;
            s.poster = poster.id;
            s.timestamp = timestamp();
            mStories.put(id, s);
        }
        if (text != null) s.text = text;
        if (!attachments.isEmpty() || created) s.attachments = new ArrayList<>(attachments);
        if (created) {
            notifyMembers(s, null, poster);
            push("families-" + familyId + "-notifications", "create", obj("notification", pusherNotification(s, null)));
        } else {
            push("families-" + familyId + "-updates", "update", obj("notification", pusherNotification(s, null)));
        }
        return s;
    }

    /** Upserts a comment; it may arrive before its story, and is shown once the story exists. */
    private CommentRec putComment(String storyId, String commentId, UserRec poster, String text) {
        List<CommentRec> list = mComments.computeIfAbsent(storyId, k -> new ArrayList<>());
        for (CommentRec c : list) {
            if (c.id.equals(commentId)) {
                c.text = text;
                return c;
            }
        }
        CommentRec c = new CommentRec();
        c.id = commentId;
        c.story = storyId;
        c.poster = poster.id;
        c.text = text;
        c.timestamp = timestamp();
        list.add(c);
        StoryRec s = mStories.get(storyId);
        if (s != null) {
            notifyMembers(s, c, poster);
            push("families-" + s.family + "-notifications", "create", obj("notification", pusherNotification(s, c)));
        }
        return c;
    }

    private void notifyMembers(StoryRec s, CommentRec c, UserRec poster) {
        FamilyRec f = mFamilies.get(s.family);
        if (f == null) return;
        for (String m : f.members) {
            if (m.equals(poster.id)) continue;
            NotificationRec n = new NotificationRec();
            n.id = "n-" + (c == null ? s.id : c.id);
            n.user = m;
            n.family = s.family;
            n.contentType = c == null ? "story" : "comment";
            n.contentId = c == null ? s.id : c.id;
            n.storyId = s.id;
            n.commentId = c == null ? "" : c.id;
            n.timestamp = c == null ? s.timestamp : c.timestamp;
            mNotifications.add(n);
        }
    }

    /** Keeps an upload; a full-resolution one becomes the original of the same id. */
    private AttachmentRec keep(String id, byte[] data, String contentType, boolean isFinal, boolean fullRes) {
        AttachmentRec a = mAttachments.computeIfAbsent(id, k -> new AttachmentRec());
        a.id = id;
        a.contentType = contentType == null ? "application/octet-stream" : contentType;
        a.type = a.contentType.startsWith("video") ? "video" : "image";
        if (fullRes && a.data != null) a.original = data;
        else a.data = data;
        a.isFinal |= isFinal;
        a.isFullRes |= fullRes;
        if (a.type.equals("image")) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                boolean turned = exifOrientation(data) >= 5;
                if (img != null) {
                    a.width = turned ? img.getHeight() : img.getWidth();
                    a.height = turned ? img.getWidth() : img.getHeight();
                }
            } catch (IOException | RuntimeException e) {
                // not an image we can measure; the app falls back to its default ratio
            }
        }
        return a;
    }

    /** The EXIF orientation tag of a JPEG (1 when absent); 5 to 8 mean turned by 90 degrees. */
    private static int exifOrientation(byte[] b) {
        int i = 2;
        while (i + 10 < b.length && (b[i] & 0xFF) == 0xFF) {
            int marker = b[i + 1] & 0xFF;
            int len = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            if (marker == 0xE1 && new String(b, i + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
                int t = i + 10;
                boolean le = b[t] == 'I';
                int ifd = t + (int) num(b, t + 4, 4, le);
                int n = (int) num(b, ifd, 2, le);
                for (int k = 0; k < n; k++) {
                    int e = ifd + 2 + k * 12;
                    if (num(b, e, 2, le) == 0x0112) return (int) num(b, e + 8, 2, le);
                }
                return 1;
            }
            if (marker == 0xDA) break;
            i += 2 + len;
        }
        return 1;
    }

    private static long num(byte[] b, int at, int size, boolean littleEndian) {
        long v = 0;
        for (int k = 0; k < size; k++) {
            int idx = littleEndian ? at + size - 1 - k : at + k;
            v = (v << 8) | (b[idx] & 0xFF);
        }
        return v;
    }

    private void push(String channel, String event, JsonElement payload) {
        if (mRealtime != null) mRealtime.publish(channel, event, GSON.toJson(payload));
    }

    // ---------------------------------------------------------------- JSON shapes (API.md 1.2)

    private JsonObject userLite(UserRec u) {
        JsonObject o = obj("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar);
        return o;
    }

    /** Member events are dropped by the app unless their text contains "avatar_url_scheme". */
    private JsonObject memberEvent(UserRec u) {
        JsonObject o = userLite(u);
        o.addProperty("avatar_url_scheme", "");
        return o;
    }

    private JsonObject userJson(UserRec u) {
        JsonObject o = userLite(u);
        JsonArray families = new JsonArray();
        for (FamilyRec f : mFamilies.values()) if (f.members.contains(u.id)) families.add(familyJson(f));
        o.add("families", families);
        o.addProperty("enable_email_notifications", u.emailNotifications);
        o.addProperty("premium", u.premiumExpiration > now());
        if (u.premiumType != null) o.addProperty("premium_type", u.premiumType);
        o.addProperty("premium_will_renew", u.willRenew);
        if (u.premiumExpiration > 0) o.addProperty("premium_expiration", ISO.format(Instant.ofEpochMilli(u.premiumExpiration)));
        if (u.trialExpiration > 0) o.addProperty("premium_trial_expiration", ISO.format(Instant.ofEpochMilli(u.trialExpiration)));
        if (u.premiumStart > 0) o.addProperty("premium_paid_start", ISO.format(Instant.ofEpochMilli(u.premiumStart)));
        o.addProperty("premium_trial_used", u.trialUsed);
        if (u.premiumPlatform != null) o.addProperty("premium_platform", u.premiumPlatform);
        if (u.premiumProduct != null) o.addProperty("premium_product_id", u.premiumProduct);
        o.addProperty("dropbox_sync", u.dropbox);
        o.addProperty("is_dummy", false);
        return o;
    }

    private JsonObject familyJson(FamilyRec f) {
        JsonObject o = obj("id", f.id);
        o.addProperty("creator", f.creator);
        o.addProperty("name", f.name);
        o.addProperty("invite_token", f.inviteToken);
        o.addProperty("invite_link", mBase + "/j/" + f.inviteToken);
        o.addProperty("date_joined", f.created);
        JsonArray members = new JsonArray();
        for (String m : f.members) if (mUsers.containsKey(m)) members.add(userLite(mUsers.get(m)));
        o.add("members", members);
        JsonArray historic = new JsonArray();
        for (String m : f.historic) if (mUsers.containsKey(m)) historic.add(userLite(mUsers.get(m)));
        o.add("historic_members", historic);
        return o;
    }

    /**
     * One shape for the API and for Pusher: the app reads both through its StoryDeserializer,
     * which builds the images and videos from attachments.
     */
    private JsonObject storyJson(StoryRec s) {
        JsonObject o = obj("id", s.id);
        o.addProperty("family", s.family);
        o.addProperty("poster", s.poster);
        o.addProperty("text", s.text);
        o.addProperty("timestamp", s.timestamp);
        o.addProperty("pending", false);
        JsonArray comments = new JsonArray();
        for (CommentRec c : mComments.getOrDefault(s.id, Collections.emptyList())) comments.add(commentJson(c));
        o.add("comments", comments);
        JsonArray attachments = new JsonArray();
        for (String id : s.attachments) {
            AttachmentRec a = mAttachments.get(id);
            if (a == null) continue;
            attachments.add(attachmentJson(a));
        }
        o.add("attachments", attachments);
        return o;
    }

    private JsonObject commentJson(CommentRec c) {
        JsonObject o = obj("id", c.id);
        o.addProperty("story", c.story);
        o.addProperty("poster", c.poster);
        o.addProperty("text", c.text);
        o.addProperty("timestamp", c.timestamp);
        o.addProperty("pending", false);
        return o;
    }

    private JsonObject attachmentJson(AttachmentRec a) {
        String url = mBase + "/media/" + a.id + "/file";
        JsonObject o = obj("id", a.id);
        o.addProperty("type", a.type);
        o.addProperty("url", url);
        o.addProperty("pending", false);
        o.addProperty("is_final", a.isFinal);
        o.addProperty("is_full_res", a.isFullRes);
        o.addProperty("file_size", a.original != null ? a.original.length : a.data.length);
        if (a.type.equals("video")) {
            // Every video gets the fixed 16:9 ratio (9 / 16 = 56.25 percent) whatever its real
            // size. Its only source serves the uploaded bytes under an mp4 label, with no encoding
            // done.
            o.addProperty("ratio", 56.25f);
            o.addProperty("thumbnail", mBase + "/media/" + a.id + "/thumbnail");
            JsonObject source = obj("mime_type", "video/mp4");
            source.addProperty("url", mBase + "/media/" + a.id + "/encoded/" + a.id);
            JsonArray sources = new JsonArray();
            sources.add(source);
            o.add("sources", sources);
        } else {
            // In the converted form of the real media host: the app names a saved photo after the
            // segment two before "convert".
            o.addProperty("url", url + "/convert");
            if (a.width > 0) o.addProperty("ratio", a.height * 100f / a.width);
            o.addProperty("width", a.width);
            o.addProperty("height", a.height);
            if (a.original != null) o.addProperty("original_url", mBase + "/media/" + a.id + "/original");
        }
        return o;
    }

    private JsonObject notificationJson(NotificationRec n) {
        StoryRec s = mStories.get(n.storyId);
        CommentRec c = null;
        for (CommentRec x : mComments.getOrDefault(n.storyId, Collections.emptyList())) if (x.id.equals(n.commentId)) c = x;
        JsonObject o = notificationShape(s, c);
        o.addProperty("id", n.id);
        o.addProperty("seen", n.seen);
        return o;
    }

    /** The notification every member's app gets over Pusher; its id matches their own one. */
    private JsonObject pusherNotification(StoryRec s, CommentRec c) {
        JsonObject o = notificationShape(s, c);
        o.addProperty("id", "n-" + (c == null ? s.id : c.id));
        o.addProperty("seen", false);
        return o;
    }

    private JsonObject notificationShape(StoryRec s, CommentRec c) {
        JsonObject o = obj("content_type", c == null ? "story" : "comment");
        o.addProperty("content_id", c == null ? s.id : c.id);
        o.addProperty("family_id", s.family);
        o.addProperty("story_id", s.id);
        o.addProperty("comment_id", c == null ? "" : c.id);
        o.addProperty("timestamp", c == null ? s.timestamp : c.timestamp);
        o.add("story", storyJson(s));
        o.add("content", c == null ? storyJson(s) : commentJson(c));
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private UserRec sessionUser(String cookie) {
        String token = cookieToken(cookie);
        return token == null ? null : mUsers.get(mSessions.get(token));
    }

    /** The app sends back the whole stored Set-Cookie value, so split on ';' and find ours. */
    private static String cookieToken(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE_NAME + "=")) return p.substring(COOKIE_NAME.length() + 1);
        }
        return null;
    }

    private UserRec byEmail(String email) {
        for (UserRec u : mUsers.values()) if (!u.deleted && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private FamilyRec byToken(String token) {
        for (FamilyRec f : mFamilies.values()) if (f.inviteToken.equals(token)) return f;
        return null;
    }

    private List<StoryRec> familyStories(String familyId) {
        List<StoryRec> list = new ArrayList<>();
        for (StoryRec s : mStories.values()) if (s.family.equals(familyId)) list.add(s);
        list.sort((a, b) -> b.timestamp.compareTo(a.timestamp));
        return list;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** UTC with millis and Z, strictly increasing, so string order is time order. */
    private String timestamp() {
        mLastTime = Math.max(now(), mLastTime + 1);
        return ISO.format(Instant.ofEpochMilli(mLastTime));
    }

    private static String token() {
        return new java.math.BigInteger(130, RANDOM).toString(32);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseForm(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, Part> into) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return;
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            Part p = new Part();
            p.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (type.find()) p.contentType = type.group(1).trim();
            if (file.find()) p.filename = file.group(1);
            if (name.find()) into.put(name.group(1), p);
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** The object plus a copy of itself under the wrapper key, for callers that read either shape. */
    private static JsonObject wrapped(String key, JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) copy.add(e.getKey(), e.getValue());
        copy.add(key, o);
        return copy;
    }

    private static Res json(int status, JsonElement body) {
        return raw(status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Res error(int status, String message) {
        JsonObject o = obj("error", message);
        o.addProperty("http_status_code", status);
        return json(status, o);
    }

    private static Res raw(int status, String contentType, byte[] body) {
        Res res = new Res();
        res.status = status;
        res.contentType = contentType;
        res.body = body == null ? new byte[0] : body;
        return res;
    }
}
