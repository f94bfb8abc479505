package com.galtaren.webapp.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.util.logging.Cabin;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Tells whether the Galtaren API answers at all, so the upload queues wait instead of failing
 * their tasks, and the network crouton can tell "no internet" from "site down".
 */
public class ServerStatusMonitor {

    private static final String TAG = "ServerStatusMonitor";

    /**
     * Short timeouts, since queues and croutons wait on the answer and a slow host counts as down.
     */
    private static final int TIMEOUT_SECONDS = 15;

    private static OkHttpClient sClient;

    /**
     * Asks the API's current base URL (the one GaltarenApiClient.setEnv chose) over OkHttp's own
     * thread. Any HTTP answer below 500 means the host is up, even a 404 for the bare path; a 5xx
     * or no answer at all means it is down. The result is delivered on the main thread, where the
     * queues and croutons expect it. Before setEnv has run there is no host to ask, which counts
     * as down.
     */
    public static void checkGaltarenApiReachability(final BooleanCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        String baseUrl = GaltarenApiClient.getInstance().getBaseUrl(null);

        if (TextUtils.isEmpty(baseUrl)) {
            Cabin.log(TAG, "No API base URL yet");
            postResult(mainHandler, callback, false);
            return;
        }

        Request request;
        try {
            request = new Request.Builder().url(baseUrl).get().build();
        } catch (IllegalArgumentException e) {
            Cabin.log(TAG, e, "Bad API base URL %s", baseUrl);
            postResult(mainHandler, callback, false);
            return;
        }

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Cabin.log(TAG, e, "API unreachable");
                postResult(mainHandler, callback, false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int code = response.code();
                response.body().close();
                Cabin.log(TAG, "API answered %d", code);
                postResult(mainHandler, callback, code < 500);
            }
        });
    }

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
            sClient.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            sClient.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        return sClient;
    }

    private static void postResult(Handler mainHandler, final BooleanCallback callback, final boolean reachable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reachable) {
                    callback.success();
                } else {
                    callback.failure();
                }
            }
        });
    }
}
