/*
 * Wraps a Retrofit GaltarenService in a single shared client. setEnv builds the RestAdapter from a
 * Gson converter with Date and Story adapters, an OkHttp client with a Stetho network interceptor,
 * an error handler and the shared authInterceptor, then creates the service. setEnv must run
 * before any request method, since each one calls the service field. Most public methods make one
 * asynchronous call and adapt its callback: they unwrap wrapper objects such as UserWrapper or
 * FamilyWrapper, skip delivery when the caller's callback is null, and forward the RetrofitError
 * on failure. Session state lives in authInterceptor: login and both register overloads take it
 * from the Set-Cookie header and persist it under the "cookie" preference, logout clears both
 * copies, and setAuthCookie sets only the in-memory one. A few methods reshape results, such as
 * linking timeline notifications to story positions or grouping notifications by family.
 */
package com.galtaren.webapp.api.galtaren;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.squareup.okhttp.OkHttpClient;
import com.galtaren.webapp.api.galtaren.model.AlekPickerResponse;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.EmailCheckResponse;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyInvite;
import com.galtaren.webapp.api.galtaren.model.NewCommentResponse;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.StoryDeserializer;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.VendorKeychain;
import com.galtaren.webapp.api.galtaren.wrapper.FamilyWrapper;
import com.galtaren.webapp.api.galtaren.wrapper.StoriesWrapper;
import com.galtaren.webapp.api.galtaren.wrapper.UserWrapper;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.FormUrlEncodedTypedOutput;
import retrofit.mime.TypedFile;

public class GaltarenApiClient {

    public static final String PUSHER_KEY = "YOUR_PUSHER_KEY";
    public static final String PUSHER_SYNC_CHANNEL_PREFIX = "";
    public static final String PUSHER_SYNC_CHANNEL_TOKEN = "-";

    /**
     * Default page size callers can pass as limit to getFamilyTimelineWithPagination;
     * PAGINATION_LIMIT_NONE (-1) makes that method use the service overload that takes no limit
     * argument.
     */
    public static final int PAGINATION_LIMIT_DEFAULT = 10;
    public static final int PAGINATION_LIMIT_NONE    = -1;

    /**
     * Created lazily by getInstance and then reused; the adapter, the service and the session all
     * hang off this one object.
     */
    private static GaltarenApiClient instance = null;

    /**
     * Both are built by setEnv and stay null until it has run once, so every request method
     * depends on setEnv having been called first.
     */
    private RestAdapter adapter;
    private GaltarenService service;

    /**
     * Base URL the current adapter was built with; setEnv compares the newly chosen URL against it
     * to decide whether to rebuild.
     */
    private String mBaseUrl = "";

    /**
     * The same interceptor instance is passed to every adapter setEnv builds, so a session set by
     * login or setAuthCookie survives an adapter rebuild.
     */
    private AuthInterceptor authInterceptor = new AuthInterceptor();

    /**
     * Protected rather than private, so subclasses can be created; other callers go through
     * getInstance.
     */
    protected GaltarenApiClient() {

    }

    /**
     * Returns the shared client and creates it on first use; a freshly created client still needs
     * setEnv before it can send requests.
     */
    public static GaltarenApiClient getInstance() {
        if (instance == null) {
            instance = new GaltarenApiClient();
        }

        return instance;
    }

    /**
     * Any exception from creating or initialising the SSL context is wrapped in a
     * RuntimeException, so callers never have to handle a checked exception.
     */
    private static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Use the platform's default trust managers to validate certificate chains
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new java.security.SecureRandom());
            // Create an ssl socket factory with the default trust managers
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            // The socket factory is replaced on this OkHttpClient instance only.
            okHttpClient.setSslSocketFactory(sslSocketFactory);

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports session validity through a User callback but never passes a User: success(null,
     * null) means valid and failure(null) means invalid. cb is called without a null check, so it
     * must be non-null.
     */
    public void checkAuthValid(final Callback<User> cb) {
        service.getUser(new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper userWrapper, Response response) {
                cb.success(null, null);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only an HTTP 403 counts as invalid. Network errors, which have no Response, and
                // every other status are reported as success, so a caller that is offline is
                // treated as still signed in.
                Response r = error.getResponse();
                if (r != null && r.getStatus() == 403) {
                    cb.failure(null);
                } else {
                    cb.success(null, null);
                }
            }
        });
    }

    /**
     * The caller supplies the uuid sent with the comment, unlike createFamily, which generates its
     * own; the success callback receives the comment unwrapped from NewCommentResponse.
     */
    public void createComment(String storyId, String uuid, String text, final Callback<Comment> cb) {
        service.createComment(storyId, uuid, text, new Callback<NewCommentResponse>() {
            @Override
            public void success(NewCommentResponse commentResponse, Response response) {
                if (cb != null) {
                    cb.success(commentResponse.comment, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void createFamily(String familyName, final Callback<Family> cb) {
        // A fresh nonce is generated on every call, so two calls with the same name send different
        // uuids.
        String uuid = generateNonce();
        service.createFamily(uuid, familyName, new Callback<FamilyWrapper>() {
            @Override
            public void success(FamilyWrapper familyWrapper, Response response) {
                if (cb != null) {
                    cb.success(familyWrapper.family, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void createStory(String uuid, String body, int attachmentCount, String families,
                            String importedAttachments, Map<String, Integer> attachmentOrder,
                            final Callback<ArrayList<Story>> cb) {
        // The story fields are sent as given, with null for the argument between
        // importedAttachments and attachmentOrder; the caller receives the stories list from
        // StoriesWrapper.
        service.createStory(uuid, body, attachmentCount, families, importedAttachments, null, attachmentOrder,
            new Callback<StoriesWrapper>() {
            @Override
            public void success(StoriesWrapper wrapper, Response response) {
                if (cb != null) {
                    cb.success(wrapper.stories, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void deleteStory(String storyId, final Callback<Object> ob) {
        // The server's untyped body and the Response are passed through unchanged.
        service.deleteStory(storyId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (ob != null) {
                    ob.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (ob != null) {
                    ob.failure(error);
                }
            }
        });
    }

    public void getAllNotifications(final Callback<ArrayList<Notification>> cb) {
        // Same request as getNotifications, but with a null family id; "content" is sent as the
        // second argument in both.
        service.getNotifications(null, "content", new Callback<ArrayList<Notification>>() {
            @Override
            public void success(ArrayList<Notification> notifications, Response response) {
                if (cb != null) {
                    cb.success(notifications, response);
                }
            }

            // Failures are logged here and passed to cb.
            @Override
            public void failure(RetrofitError error) {
                Log.e("Retro Error", "Error");
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Returns the value of the first header whose name equals Consts.HEADER_SET_COOKIE exactly
     * (case-sensitive String.equals), or an empty string when none matches; headers with a null
     * name are skipped. Callers test length() > 0 to tell whether a cookie arrived.
     */
    private String getCookieFromHeaders(List<Header> headers) {
        String cookie = "";

        Iterator i = headers.iterator();
        while (i.hasNext()) {
            Header h = (Header) i.next();
            if (h.getName() != null && h.getName().equals(Consts.HEADER_SET_COOKIE)) {
                cookie = h.getValue();
                // Only the first matching header is used; any later Set-Cookie headers are
                // ignored.
                break;
            }
        }

        return cookie;
    }

    /**
     * No adaptation: cb is handed straight to the service, so it receives the FamilyInvite and the
     * Response exactly as Retrofit delivers them.
     */
    public void getFamilyInviteInfo(String inviteToken, Callback<FamilyInvite> cb) {
        service.getFamilyInfo(inviteToken, cb);
    }

    public void joinFamily(String familyInviteToken, final Callback<Family> cb) {
        service.joinFamily(familyInviteToken, new Callback<FamilyWrapper>() {
            @Override
            public void success(FamilyWrapper family, Response response) {
                if (cb != null) {
                    // Unlike most wrappers here, the Response is not forwarded; cb.success
                    // receives null as its second argument.
                    cb.success(family.family, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * After a successful fetch, each notification's contentPosition is set to the index of the
     * story it refers to, so the caller can go from a notification to its place in
     * timeline.stories.
     */
    public void getFamilyTimeline(String familyId, final Callback<Timeline> cb) {
        service.getFamilyTimeline(familyId, new Callback<Timeline>() {
            @Override
            public void success(Timeline timeline, Response response) {
                // The matching runs only when both lists are non-empty; otherwise the timeline is
                // passed on untouched.
                if ((timeline.notifications.size() > 0) && (timeline.stories.size() > 0)) {
                    // The nested scan makes at most notifications × stories comparisons. For
                    // stories with ids [s1, s2, s3] and a notification whose storyId is s2, the
                    // inner loop stops at x = 1 and contentPosition becomes 1. A notification
                    // whose story is not in the list keeps whatever contentPosition it already
                    // had.
                    for (int i = 0; i < timeline.notifications.size(); i++) {
                        for (int x = 0; x < timeline.stories.size(); x++) {
                            if (timeline.stories.get(x).id.equals(timeline.notifications.get(i).getStoryId())) {
                                timeline.notifications.get(i).contentPosition = x;
                                break;
                            }
                        }
                    }
                }

                if (cb != null) {
                    cb.success(timeline, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Applies the same story-position linking as getFamilyTimeline to one page bounded by the
     * before and after cursors.
     */
    public void getFamilyTimelineWithPagination(String familyId, String before, String after,
                                                int limit, final Callback<Timeline> cb) {
        // PAGINATION_LIMIT_NONE selects the service overload that has no limit parameter, so no
        // limit is sent.
        if (limit == PAGINATION_LIMIT_NONE) {
            service.getFamilyTimelineWithPagination(familyId, before, after, new Callback<Timeline>() {
                @Override
                public void success(Timeline timeline, Response response) {
                    if ((timeline.notifications.size() > 0) && (timeline.stories.size() > 0)) {
                        for (int i = 0; i < timeline.notifications.size(); i++) {
                            for (int x = 0; x < timeline.stories.size(); x++) {
                                if (timeline.stories.get(x).id.equals(timeline.notifications.get(i).getStoryId())) {
                                    timeline.notifications.get(i).contentPosition = x;
                                    break;
                                }
                            }
                        }
                    }

                    if (cb != null) {
                        cb.success(timeline, response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (cb != null) {
                        cb.failure(error);
                    }
                }
            });

        } else {
            // Any limit other than -1, including 0 or other negative values, is sent unchanged,
            // for example PAGINATION_LIMIT_DEFAULT as 10.
            service.getFamilyTimelineWithPagination(familyId, before, after, limit, new Callback<Timeline>() {
                @Override
                public void success(Timeline timeline, Response response) {
                    if ((timeline.notifications.size() > 0) && (timeline.stories.size() > 0)) {
                        for (int i = 0; i < timeline.notifications.size(); i++) {
                            for (int x = 0; x < timeline.stories.size(); x++) {
                                if (timeline.stories.get(x).id.equals(timeline.notifications.get(i).getStoryId())) {
                                    timeline.notifications.get(i).contentPosition = x;
                                    break;
                                }
                            }
                        }
                    }

                    if (cb != null) {
                        cb.success(timeline, response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (cb != null) {
                        cb.failure(error);
                    }
                }
            });
        }
    }

    /**
     * Fetches notifications for one family id with the "content" argument; on failure the error
     * reaches cb before the log line is written.
     */
    public void getNotifications(String familyId, final Callback<ArrayList<Notification>> cb) {
        service.getNotifications(familyId, "content", new Callback<ArrayList<Notification>>() {
            @Override
            public void success(ArrayList<Notification> notifications, Response response) {
                if (cb != null) {
                    cb.success(notifications, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }

                Log.e("Retro Error", "Error 2");
            }
        });
    }

    /**
     * Unwraps the User from UserWrapper and passes it on without a null check.
     */
    public void getUser(final Callback<User> cb) {
        service.getUser(new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                if (cb != null) {
                    cb.success(wrapper.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Sends the same getUser request as getUser; the only added behaviour is an info log on
     * success.
     */
    public void getUserForced(final Callback<User> cb) {
        service.getUser(new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                Log.i("XX", "API GET USER SUCCESS");
                if (cb != null) {
                    cb.success(wrapper.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Chains two requests: the user, then all notifications. Notifications are grouped by familyId
     * and attached to each of the user's families. A family with no notifications gets an empty
     * list, never null. Success is delivered only when both requests succeed and the user is
     * non-null. A failure of the second request is logged and passed to cb.
     */
    public void getUserFamilies(final Callback<User> cb) {
        service.getUser(new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                // The user is captured here so the nested notifications callback can attach
                // notifications to its families.
                final User user = wrapper.user;

                // The second request starts only after the first succeeds, so the notifications
                // are grouped against the user just returned; if the first request fails, the
                // second is never sent.
                service.getNotifications(null, "content", new Callback<ArrayList<Notification>>() {
                    @Override
                    public void success(ArrayList<Notification> notifications, Response response) {
                        // When the user is null, cb receives neither success nor failure.
                        if (user != null) {
                            ArrayList<Family> families = user.families;
                            HashMap<String, ArrayList<Notification>> familyNotificationSet = new HashMap<String, ArrayList<Notification>>();

                            // Builds a map from familyId to that family's notifications, keeping
                            // server order within each list. For notifications n1, n2, n3 with
                            // familyIds [A, B, A], the map becomes A → [n1, n3] and B → [n2].
                            for (Notification notification : notifications) {
                                if (familyNotificationSet.containsKey(notification.familyId)) {
                                    ArrayList<Notification> familyNotifications = familyNotificationSet.get(notification.familyId);
                                    familyNotifications.add(notification);

                                    familyNotificationSet.put(notification.familyId, familyNotifications);
                                } else {
                                    ArrayList<Notification> familyNotifications = new ArrayList<Notification>();
                                    familyNotifications.add(notification);

                                    familyNotificationSet.put(notification.familyId, familyNotifications);
                                }
                            }

                            // Families are updated in place on user.families, which must be
                            // non-null for this loop. Notifications whose familyId matches none of
                            // the user's families do not appear in the result.
                            for (Family family : families) {
                                family.notifications = familyNotificationSet.get(family.id);

                                if (family.notifications == null) {
                                    family.notifications = new ArrayList<Notification>();
                                }
                            }

                            user.families = families;

                            if (cb != null) {
                                cb.success(user, response);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("Retro Error", "Error 3");
                        Log.e("Retro Error", error.getLocalizedMessage());
                        if (cb != null) {
                            cb.failure(error);
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void getVendorKeychain(final Callback<VendorKeychain> cb) {
        // The VendorKeychain is passed through unchanged.
        service.getVendorKeys(new Callback<VendorKeychain>() {
            @Override
            public void success(VendorKeychain keychain, Response response) {
                if (cb != null) {
                    cb.success(keychain, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void leaveFamily(String familyId, final Callback<User> cb) {
        // The service returns a User directly here, not a UserWrapper, and it is passed through.
        service.leaveFamily(familyId, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (cb != null) {
                    cb.success(user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * On success, the session cookie from the Set-Cookie header is stored before cb runs, so
     * requests started inside cb already carry it.
     */
    public void login(String email, String password, final Context context, final Callback<User> cb) {
        service.login(email, password, new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                String cookie = getCookieFromHeaders(response.getHeaders());
                // An empty result means no Set-Cookie header arrived; the previous session id, if
                // any, is then left in place.
                if (cookie.length() > 0) {
                    authInterceptor.setSessionId(cookie);
                    // Stored both in memory and under the "cookie" preference; setAuthCookie, by
                    // contrast, sets only the in-memory copy.
                    SharedPreferenceManager.setStringValue(context, "cookie", cookie);
                }

                if (cb != null) {
                    cb.success(wrapper.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Clears the in-memory session and the "cookie" preference whether the server call succeeds or
     * fails, and reports success either way; cb receives Boolean true in its Object slot.
     */
    public void logout(final Context context, final Callback<Object> cb) {
        String emptyBody = "";
        // An empty string is sent as the request body argument.
        service.logout(emptyBody, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                authInterceptor.setSessionId(null);
                SharedPreferenceManager.deleteValue(context, "cookie");

                if (cb != null) {
                    cb.success(true, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                authInterceptor.setSessionId(null);
                SharedPreferenceManager.deleteValue(context, "cookie");

                // we always want to log the user out...
                if (cb != null) {
                    // The Response is null on this path, so callers must not read it.
                    cb.success(true, null);
                }
            }
        });
    }

    public void markNotificationSeen(String notificationId, boolean seen, final Callback<Notification> cb) {
        // Sends the seen flag for one notification and passes the updated Notification through.
        service.markNotificationSeen(notificationId, seen, new Callback<Notification>() {
            @Override
            public void success(Notification notification, Response response) {
                if (cb != null) {
                    cb.success(notification, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Registers with a family name: autoLogin is sent as 1, and null fills the argument between
     * password and autoLogin. Cookie handling on success matches login.
     */
    public void register(String name, String family, String email, String password,
                         final Context context, final Callback<User> cb) {
        int autoLogin = 1; // hardcoded true
        service.register(name, family, email, password, null, autoLogin, new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                String cookie = getCookieFromHeaders(response.getHeaders());
                if (cookie.length() > 0) {
                    authInterceptor.setSessionId(cookie);
                    SharedPreferenceManager.setStringValue(context, "cookie", cookie);
                }

                if (cb != null) {
                    cb.success(wrapper.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Works like the other register overload but sends no family name.
     */
    public void register(String name, String email, String password,
                         final Context context, final Callback<User> cb) {
        int autoLogin = 1; // hardcoded true
        service.register(name, email, password, null, autoLogin, new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                String cookie = getCookieFromHeaders(response.getHeaders());
                if (cookie.length() > 0) {
                    authInterceptor.setSessionId(cookie);
                    SharedPreferenceManager.setStringValue(context, "cookie", cookie);
                }

                if (cb != null) {
                    cb.success(wrapper.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void removeFamilyMember(String familyId, String memberId, final Callback<Family> cb) {
        // The Family returned by the service is passed straight through, without a wrapper.
        service.removeFamilyMember(familyId, memberId, new Callback<Family>() {
            @Override
            public void success(Family family, Response response) {
                if (cb != null) {
                    cb.success(family, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * cb.success means the email was found. cb.failure covers both "not found" and any request
     * error, so the two cannot be told apart. cb is called without a null check.
     */
    public void checkEmailExists(String email, final BooleanCallback cb) {
        service.checkEmailExists(email, new Callback<EmailCheckResponse>() {
            @Override
            public void success(EmailCheckResponse emailCheckResponse, Response response) {
                if (emailCheckResponse.found) {
                    cb.success();
                } else {
                    cb.failure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure();
            }
        });
    }

    public void resetFamilyInviteToken(String familyId, final Callback<Family> cb) {
        String emptyBody = "";
        // An empty string is sent as the body argument before the family id; the returned Family
        // is passed through.
        service.resetFamilyInviteToken(emptyBody, familyId, new Callback<Family>() {
            @Override
            public void success(Family family, Response response) {
                if (cb != null) {
                    cb.success(family, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void resetMail(String email, final Callback<User> cb) {
        // The User returned by the service is passed through unchanged.
        service.resetMail(email, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (cb != null) {
                    cb.success(user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Sets only the session on authInterceptor; unlike login, nothing is written to shared
     * preferences. Passing null makes the same call on the interceptor that logout makes.
     */
    public void setAuthCookie(String cookie) {
        authInterceptor.setSessionId(cookie);
    }

    /**
     * Points a host URL at the local replacement servers when the system property galtaren.server
     * ("host:port") is set, keeping the path; unset, the URL is returned as it is. Read on every
     * call so that each start of the servers is picked up.
     */
    public static String toLocalServer(String url) {
        String server = System.getProperty("galtaren.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", "http://" + server);
    }

    /**
     * Chooses a base URL, then builds the Gson converter, the OkHttp client and the RestAdapter
     * and creates the service; it must run before any request method. A rebuild happens only when
     * no adapter exists yet or the final URL differs from mBaseUrl.
     */
    public void setEnv(final Context context, int env) {
        String baseUrl = "";
        // Env 0, 1 and 2 map to three hosts; any other value leaves baseUrl unset, but the block
        // below replaces the choice in every case.
        switch (env) {
            case 0:
                baseUrl = "https://www.familyapp.example/api/";
                break;

            case 1:
                baseUrl = "https://stage.familyapp.example/api/";
                break;

            case 2:
                baseUrl = "https://dev.familyapp.example/api/";
                break;

            default:
                break;
        }

        // Always lock to the live environment, whatever env was requested
        if ("release".equals("release")) {
            baseUrl = "https://www.familyapp.example/api/";
        }
        // toLocalServer runs after the URL is fixed, so the galtaren.server property can still
        // redirect requests.
        baseUrl = toLocalServer(baseUrl);

        // Because the URL is fixed above, after the first call a rebuild happens only when the
        // galtaren.server property changes between calls.
        if ((adapter == null) || (!mBaseUrl.equals(baseUrl))) {
            // The requested env is saved even though the URL ignores it, and only when a rebuild
            // happens.
            SharedPreferenceManager.setIntValue(context, "environment-flag", env);

            // DateTypeAdapter handles Date values and StoryDeserializer builds Story objects
            // during JSON conversion.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateTypeAdapter())
                    .registerTypeAdapter(Story.class, new StoryDeserializer())
                    .create();

            RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.BASIC;
            // This comparison is always false, so the log level stays BASIC.
            if ("release".equals("debug")) {
                logLevel = RestAdapter.LogLevel.FULL;
            }

            OkHttpClient client = new OkHttpClient();
            // The Stetho network interceptor lets this client's traffic be inspected with Stetho.
            client.networkInterceptors().add(new StethoInterceptor());

            // The RequestErrorHandler receives the context, and the request interceptor is the
            // shared authInterceptor, so the session carries over into the new adapter.
            adapter = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .setClient(new OkClient(client))
                    .setErrorHandler(new RequestErrorHandler(context))
                    .setConverter(new GsonConverter(gson))
                    .setRequestInterceptor(authInterceptor)
                    .setLogLevel(logLevel)
                    .build();

            service = adapter.create(GaltarenService.class);

            // Recorded only after the service exists, which lets a later setEnv call that resolves
            // to the same URL skip the rebuild.
            mBaseUrl = baseUrl;
        }
    }

    // PRIVACY
    public void exportData(final Callback<Void> cb) {
        // The Void result and the Response are passed through.
        service.exportData(new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                if (cb != null) {
                    cb.success(aVoid, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    // PREMIUM
    public void subscribePremiumTrial(int inviteeCount, final Callback<Object> cb) {
        // The fixed arguments "trial" and "android" are sent before the invitee count.
        service.subscribePremiumTrial("trial", "android", inviteeCount, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (cb != null) {
                    cb.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void subscribePremiumPaid(String eventSlug, String productId, final Callback<Object> cb) {
        // The fixed arguments "paid" and "android" are sent before the event slug and the product
        // id.
        service.subscribePremiumPaid("paid", "android", eventSlug, productId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (cb != null) {
                    cb.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    // PUSH NOTIFICATIONS
    public void subscribePush(String deviceId, final Callback<Object> cb) {
        String emptyBody = "";
        // An empty string is sent as the body argument before the device id.
        service.subscribePush(emptyBody, deviceId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (cb != null) {
                    cb.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void unsubscribePush(String deviceId, final Callback<Object> cb) {
        // Unlike subscribePush, no body argument is sent here; only the device id is sent.
        service.unsubscribePush(deviceId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                if (cb != null) {
                    cb.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void upgradePush(final Callback<Object> cb) {
        String emptyBody = "";
        // Sends an empty string as the body argument; on success, the body and the Response are
        // forwarded.
        service.upgradePush(emptyBody, new Callback<Object>() {
            @Override
            public void success(Object o, Response r) {
                if (cb != null) {
                    cb.success(o, r);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    // failures are reported to the caller as success
                    cb.success(null, null);
                }
            }
        });
    }

    // EXTERNAL SERVICES
    public void enableDropboxSync(String token, final Callback<Object> cb) {
        // Sends the token and passes whatever the service returns through, untyped.
        service.enableDropbox(token, new Callback<Object>() {
            @Override
            public void success(Object job, Response response) {
                if (cb != null) {
                    cb.success(job, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void disableDropboxSync(final Callback<Object> cb) {
        // Sends no arguments besides the callback; the service result is passed through, untyped.
        service.disableDropbox(new Callback<Object>() {
            @Override
            public void success(Object job, Response response) {
                if (cb != null) {
                    cb.success(job, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    // FAMILY
    public void updateFamily(String familyId, String name, final Callback<Family> cb) {
        // Sends the new name and unwraps the Family from FamilyWrapper.
        service.updateFamily(familyId, name, new Callback<FamilyWrapper>() {
            @Override
            public void success(FamilyWrapper wrapper, Response response) {
                if (cb != null) {
                    cb.success(wrapper.family, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    // USER
    public void updateUserAvatar(User user, File avatarData, final Callback<User> cb) {
        // The file is always sent as image/jpeg, whatever its real format; only this file goes to
        // the service.
        TypedFile file = new TypedFile("image/jpeg", avatarData);

        FormUrlEncodedTypedOutput body = new FormUrlEncodedTypedOutput();

        service.updateUser(file, new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper wrapper, Response response) {
                if (cb != null) {
                    cb.success(wrapper.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void updateUserFlags(User user, boolean emailNotifications, final Callback<User> cb) {
        // Sends the user's current name together with the flag as the string "true" or "false";
        // user must be non-null.
        service.updateUserFlags(user.name, String.valueOf(emailNotifications), new Callback<UserWrapper>() {
            @Override
            public void success(UserWrapper user, Response response) {
                // Success is delivered only when the wrapper holds a user and a Response exists;
                // otherwise cb receives neither success nor failure.
                if ((cb != null) && (user.user != null) && (response != null)) {
                    cb.success(user.user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    // user email
    public void updateEmail(String email, String password, final Callback<User> cb) {
        // Sends the new email together with the password and passes the returned User through.
        service.updateUserEmail(email, password, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (cb != null) {
                    cb.success(user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    // user data
    public void updateUserProfile(User user, String name, String email, String cover,
                                  final Callback<User> cb) {
        // Builds a partial update: each null argument falls back to the user's current value, and
        // any field still empty after that is left out. If name is null and user.name is set, the
        // current name is sent; if email is "", there is no fallback, and the key is omitted.
        Map<String, String> fieldMap = new HashMap<>();

        if (name == null) { name = user.name; }
        if (cover == null) { cover = user.avatar; }
        if (email == null) { email = user.email; }
        if (!TextUtils.isEmpty(name)) { fieldMap.put("name", name); }
        if (!TextUtils.isEmpty(email)) { fieldMap.put("email", email); }
        // The cover argument is sent under the "avatar" key.
        if (!TextUtils.isEmpty(cover)) { fieldMap.put("avatar", cover); }

        service.updateUser(fieldMap, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (cb != null) {
                    cb.success(user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    public void deleteAccount(String password, final Callback<Void> cb) {
        // Sends the password with the delete request and forwards the Void result.
        service.deleteAccount(password, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                if (cb != null) {
                    cb.success(aVoid, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Uploads only when the file exists; otherwise cb.failure is called with a null error, so
     * failure handlers must accept a null RetrofitError. On success, the callback receives the
     * success flag from AlekPickerResponse.
     */
    public void uploadImage(File image, String contentId, boolean adjustOrientation, boolean defisheye, final Callback<Boolean> cb) {
        if (image.exists()) {
            TypedFile testFile = new TypedFile("image/jpeg", image);

            service.uploadFile(contentId, adjustOrientation, defisheye, testFile,
                    new Callback<AlekPickerResponse>() {
                        @Override
                        public void success(AlekPickerResponse apResponse, Response response) {
                            if (cb != null) {
                                cb.success(apResponse.success, response);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The error is logged before cb runs.
                            Log.e("AlekPicker", "Error : " + error.getMessage());
                            if (cb != null) {
                                cb.failure(error);
                            }
                        }
                    });
        } else {
            if (cb != null) {
                cb.failure(null);
            }
        }
    }

    /**
     * Always sends the file as video/mp4 with adjustOrientation true and defisheye false, and does
     * not check that the file exists.
     */
    public void uploadVideo(File video, String contentId, final Callback<Boolean> cb) {
        TypedFile testFile = new TypedFile("video/mp4", video);

        service.uploadFile(contentId, true, false, testFile, new Callback<AlekPickerResponse>() {
            @Override
            public void success(AlekPickerResponse apResponse, Response response) {
                if (cb != null) {
                    cb.success(apResponse.success, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("AlekPicker", "Error : " + error.getMessage());
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Returns the URL the current adapter was built with, as recorded by setEnv.
     */
    public String getBaseUrl(Context context) {
        return mBaseUrl;
    }

    /**
     * Writes 130 random bits from SecureRandom in base 32, which gives at most 26 characters (130
     * / 5); leading zero bits make the string shorter. createFamily sends the result as its uuid.
     */
    public static String generateNonce() {
        SecureRandom sr = new SecureRandom();
        String random = new BigInteger(130, sr).toString(32).replace("-", "");
        return random;
    }

    /**
     * Pairs request and response log lines: a message containing "---> HTTP" is remembered, and
     * the next message containing "<--- HTTP" is logged together with it through Cabin at level 4.
     * All other messages are dropped. If two requests start before either response arrives, the
     * response is paired with the later request.
     */
    private class GaltarenAPILog implements RestAdapter.Log {
        String request;

        @Override
        public void log(String message) {
            if (message.contains("---> HTTP")) {
                request = message;
            } else if (message.contains("<--- HTTP")) {
                Cabin.log(4, "GaltarenAPI", request + "\\n" + message);
            }
        }
    }
}
