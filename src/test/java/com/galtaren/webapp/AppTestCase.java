package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.app.Service;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galtaren.webapp.adapter.StoryArrayAdapter;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.GaltarenDatabaseClient;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.task.VideoUploadTask;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.fragment.TimelineFragment;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.MediaUploader;
import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static org.junit.Assert.assertEquals;

import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.LoginActivityBundle;
import com.galtaren.webapp.ui.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import replacement.BackendServer;
import replacement.Servers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app as a user would: the replacement servers run for the whole
 * class and are started before the Application, so its hosts point at them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.FreshProcessApplication.class)
public abstract class AppTestCase {

    protected static Servers sServers;

    @BeforeClass
    public static void startServers() throws Exception {
        sServers = Servers.start();
    }

    @AfterClass
    public static void stopServers() {
        sServers.stop();
    }

    protected static BackendServer backend() {
        return sServers.backend;
    }

    /**
     * Runs the main looper (where Retrofit and AsyncTask answers land) until the condition holds. A
     * condition that throws while the screen is still on its way (a view not there yet) counts as
     * not holding; the last such exception is the cause of a time-out.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        RuntimeException last = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what, last);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that should not come. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity through its RouteMaster bundle, as the app's own launchers do. */
    protected static <T extends Activity> T launch(Class<T> type, Parcelable bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (bundle != null) intent.putExtra(RouteMaster.EXTRA_BUNDLE, bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last, or fails when it started none. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Logs in through the app's own login screen, as a user who typed the password, and returns
     * the screen that started the timeline (its next started activity is TimelineActivity).
     */
    protected static LoginActivity logIn(String email, String password) {
        final LoginActivity login = launch(LoginActivity.class, new LoginActivityBundle(email));
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        idleUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    // ---------------------------------------------- the timeline, media, network and services

    protected static final byte[] THUMB = "thumb-jpeg".getBytes(StandardCharsets.UTF_8);
    protected static final byte[] FULL = "full-size-jpeg".getBytes(StandardCharsets.UTF_8);

    static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    private static final List<ActivityController<TimelineActivity>> sTimelines = new ArrayList<>();

    /** Logs in and opens the timeline the login leads to; it is closed when the test ends. */
    static TimelineActivity openTimeline(String email) {
        Intent next = shadowOf(logIn(email, "secret123")).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, next).setup();
        sTimelines.add(controller);
        TimelineActivity timeline = controller.get();
        idleUntil("the timeline", () -> timelineFragment(timeline) != null && storyAdapter(timeline) != null);
        return timeline;
    }

    @After
    public void closeTimelines() {
        closeOpenTimelines();
    }

    /** Closes the timelines, so that their views are not laid out again over the next test's data. */
    static void closeOpenTimelines() {
        for (ActivityController<TimelineActivity> controller : sTimelines) {
            View decor = controller.get().getWindow().getDecorView();
            controller.pause().stop().destroy();
            if (decor.getParent() != null) controller.get().getWindowManager().removeViewImmediate(decor);
        }
        sTimelines.clear();
    }

    static TimelineFragment timelineFragment(TimelineActivity timeline) {
        for (Fragment f : timeline.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment && f.getView() != null) return (TimelineFragment) f;
        }
        return null;
    }

    static StoryArrayAdapter storyAdapter(TimelineActivity timeline) {
        ListAdapter adapter = timelineFragment(timeline).getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return (StoryArrayAdapter) adapter;
    }

    /** The story as the database holds it now (GaltarenDataClient would answer from its cache). */
    static Story storedStory(String id) {
        return GaltarenDatabaseClient.getInstance(app()).getStory(id);
    }

    static Story storyInTimeline(TimelineActivity timeline, String text) {
        StoryArrayAdapter adapter = storyAdapter(timeline);
        if (adapter == null) return null;
        for (Story s : adapter.getTimeline()) if (text.equals(s.text)) return s;
        return null;
    }

    /** A photo as the gallery leaves it: a full-size internal copy and a scaled thumbnail. */
    static Image newPhoto() throws IOException {
        Image image = new Image();
        image.generateUUID();
        image.file = write("photo-" + image.uuid + ".jpg", FULL);
        image.thumb = write("thumb-" + image.uuid, THUMB);
        image.url = image.file.getAbsolutePath();
        image.ratio = 75f;
        return image;
    }

    static Video newVideo(String name) throws IOException {
        Video video = new Video();
        video.generateUUID();
        video.localFile = fromWorkingDir(write(name, ("video " + name).getBytes(StandardCharsets.UTF_8)));
        video.ratio = 56.25f;
        return video;
    }

    /** A photo as the gallery hands it back: processed, stored and queued for upload. */
    static Image pickedPhoto() throws IOException {
        Image photo = newPhoto();
        GaltarenClient.getInstance(app()).insertImage(photo);
        MediaUploader.uploadImage(app(), photo);
        return photo;
    }

    /** A video as the gallery hands it back: stored and queued for upload. */
    static Video pickedVideo(String name) throws IOException {
        Video video = newVideo(name);
        GaltarenClient.getInstance(app()).insertVideo(video);
        VideoUploadQueue.getInstance(app()).add(new VideoUploadTask(video.uuid, video.localFile));
        return video;
    }

    /**
     * The queue files keep a File through Gson, which leaves out its transient prefix length, so
     * the path read back counts as relative and getAbsolutePath puts the working directory in
     * front. That is "/" on Android and changes nothing there; on this JVM it is the project, so
     * the test names the file by a path relative to it, which reads back the same.
     */
    private static File fromWorkingDir(File file) {
        return new File(Paths.get(System.getProperty("user.dir")).relativize(file.toPath()).toString());
    }

    private static File write(String name, byte[] bytes) throws IOException {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Sets the device's network (a ConnectivityManager type, or null for none) and sends the
     * system's connectivity broadcast.
     */
    static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static boolean bannerShows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (findText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId;

    /**
     * Plays the system's part for startService: each started service is created once and given
     * the start command, and one that stopped itself is destroyed and made anew on its next start.
     */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = sServices.get(name);
            if (service != null && (service.get().getApplication() != app() || shadowOf(service.get()).isStoppedBySelf())) {
                if (service.get().getApplication() == app()) service.destroy();
                service = null;
            }
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                sServices.put(name, service);
            }
            service.withIntent(next).startCommand(0, ++sStartId);
        }
    }

    static void awaitWithServices(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /**
     * The Application as a new process starts it: the app's process-wide singletons from an
     * earlier test (queues over another test's files, clients holding its context and database,
     * the Pusher connection) are dropped first, as a real start has none.
     */
    public static class FreshProcessApplication extends Application {
        private static Application sPrevious;

        @Override
        public void onCreate() {
            if (sPrevious != null && EventBusHelper.NETWORK_BUS.isRegistered(sPrevious)) {
                EventBusHelper.NETWORK_BUS.unregister(sPrevious);
            }
            sPrevious = this;
            Object client = clear(GaltarenClient.class, "INSTANCE");
            if (client != null) {
                EventBusHelper.IMAGE_PROCESSOR_BUS.unregister(client);
                EventBusHelper.PUSHER_BUS.unregister(client);
                EventBusHelper.VIDEO_PROCESSOR_BUS.unregister(client);
            }
            Object pusher = clear(PusherService.class, "instance");
            if (pusher != null) {
                ((PusherService) pusher).disconnect();
                EventBusHelper.NETWORK_BUS.unregister(pusher);
            }
            for (String queue : new String[]{"ImageUploadQueue", "VideoUploadQueue", "HighResImageUploadQueue",
                    "StoryUploadQueue", "CommentUploadQueue"}) {
                clear(forName("com.galtaren.webapp.queue." + queue), "instance");
            }
            clear(GaltarenDataClient.class, "INSTANCE");
            clear(GaltarenDataClient.class, "currentUser");
            clear(forName("com.galtaren.webapp.api.galtaren.GaltarenDatabaseClient"), "INSTANCE");
            sServices.clear();
            super.onCreate();
        }

        private static Class<?> forName(String name) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        private static Object clear(Class<?> type, String field) {
            try {
                Field f = type.getDeclaredField(field);
                f.setAccessible(true);
                Object old = f.get(null);
                f.set(null, null);
                return old;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
