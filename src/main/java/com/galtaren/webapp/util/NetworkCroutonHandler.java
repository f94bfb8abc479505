/*
 * Shows crouton banners when connectivity changes and when the app's server cannot be reached. It
 * listens on EventBusHelper.NETWORK_BUS through CroutonHandler. On each network event it reads the
 * current status from NetworkUtil and compares it with the previous event's status. That
 * comparison decides between a lasting offline banner and a short reconnected banner. While online
 * it also asks ServerStatusMonitor whether the server answers and stores the outcome in the
 * "server-down" preference.
 */
package com.galtaren.webapp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.galtaren.webapp.R;
import com.galtaren.webapp.util.logging.Cabin;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class NetworkCroutonHandler extends CroutonHandler {

    public static Configuration INDEFINATE_CONF;
    public static Configuration DEFINATE_CONF;
    public static Style NO_CONNECTION;
    public static Style REGAINED_CONNECTION;
    public static final int holoRedLight = 0xffff4444;
    public static final int holoGreenLight = 0xff99cc00;

    private Activity mActivity;
    private ViewGroup mParent;

    /**
     * Starts as TYPE_UNKNOWN, so a first event that finds the device online shows no reconnected
     * banner.
     */
    private int previousState;

    private Crouton croutonNoConnection;
    private Crouton croutonReconnected;

    public NetworkCroutonHandler(Activity activity) {
        super(activity, EventBusHelper.NETWORK_BUS);
        mActivity = activity;
        previousState = NetworkUtil.TYPE_UNKNOWN;
    }

    public NetworkCroutonHandler(Activity activity, ViewGroup parentCrouton) {
        super(activity, parentCrouton, EventBusHelper.NETWORK_BUS);
        mActivity = activity;
        mParent = parentCrouton;
        previousState = NetworkUtil.TYPE_UNKNOWN;
    }

    /**
     * Only stores the parent; croutons made afterwards attach to it instead of the activity.
     */
    @Override
    public void bind(ViewGroup parentCrouton) {
        mParent = parentCrouton;
    }

    @Override
    protected void defineCustomCroutons() {
        INDEFINATE_CONF = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).setInAnimation(android.R.anim.fade_in).setOutAnimation(android.R.anim.fade_out).build();
        // The offline style never times out and stays until hidden, while the reconnected style
        // disappears after 3000 ms.
        DEFINATE_CONF = new Configuration.Builder().setDuration(3000).setInAnimation(android.R.anim.fade_in).setOutAnimation(android.R.anim.fade_out).build();

        NO_CONNECTION = new Style.Builder().setBackgroundColorValue(holoRedLight).setConfiguration(INDEFINATE_CONF).build();
        REGAINED_CONNECTION = new Style.Builder().setBackgroundColorValue(holoGreenLight).setConfiguration(DEFINATE_CONF).build();
    }

    @Override
    public void onEvent(Object event) {
        // ignore everything that is not a network state change
        try {
            // The cast serves as a type filter; a null event passes it, because casting null never
            // throws.
            EventBusHelper.NetworkStateChangedEvent serverEvent = (EventBusHelper.NetworkStateChangedEvent) event;
        } catch (ClassCastException ex) {
            return;
        }

        Cabin.log("NetworkConnectionManager", "On Event");
        int status = NetworkUtil.getConnectivityStatus(mActivity);
        String statusString = NetworkUtil.getConnectivityStatusString(mActivity);
        // These calls go to this package's Log class, which prints nothing while LOG_ENABLED is
        // false.
        Log.e("Crouton", "Status [" + status + "] :: " + statusString);

        Log.e("Crouton", "Received Network Event" + status + " for parent: " + (mParent != null ? mParent.getParent() : "Unknwon"));

        Log.e("Crouton", "Parent [" + mParent + "] || Activity [" + mActivity + "]");

        // The reconnected banner needs a previous status of NOT_CONNECTED: NOT_CONNECTED then WIFI
        // shows it, but WIFI then WIFI does not. The offline branch ignores previousState, so each
        // offline event shows its banner again.
        if ((status == NetworkUtil.TYPE_MOBILE || status == NetworkUtil.TYPE_WIFI)
                && (previousState == NetworkUtil.TYPE_NOT_CONNECTED)) {
            croutonReconnected = (mParent == null ? Crouton.makeText(mActivity, statusString, REGAINED_CONNECTION) : Crouton.makeText(mActivity, statusString, REGAINED_CONNECTION, mParent));
            Log.e("Crouton", "Online");

            cancelAllCroutons();
            if (croutonNoConnection != null)
                Crouton.hide(croutonNoConnection);

            croutonReconnected.show();
        } else if (status == NetworkUtil.TYPE_NOT_CONNECTED) {

            croutonNoConnection = (mParent == null ? Crouton.makeText(mActivity, statusString, NO_CONNECTION) : Crouton.makeText(mActivity, statusString, NO_CONNECTION, mParent));
            Log.e("Crouton", "Offline");

            cancelAllCroutons();
            // The reconnected banner is hidden because the offline banner is about to replace it.
            if (croutonReconnected != null)
                Crouton.hide(croutonReconnected);

            croutonNoConnection.show();
        }

        // Runs on every event unless the device is offline. Only failure is posted to the main looper,
        // since it shows a crouton. Success only writes the preference and does not hide a warning
        // already shown.
        if (status != NetworkUtil.TYPE_NOT_CONNECTED)
        ServerStatusMonitor.checkGaltarenApiReachability(new BooleanCallback() {
            @Override
            public void success() {
                SharedPreferenceManager.setBooleanValue(mActivity.getApplicationContext(), "server-down", false);
            }

            @Override
            public void failure() {
                // The banner work is posted to the main looper because the failure callback is not
                // assumed to run there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferenceManager.setBooleanValue(mActivity.getApplicationContext(), "server-down", true);

                        // Stored in croutonNoConnection, so a later reconnected event hides this
                        // warning too.
                        croutonNoConnection = (mParent == null ? Crouton.makeText(mActivity, R.string.site_down_warning_text, NO_CONNECTION) : Crouton.makeText(mActivity, R.string.site_down_warning_text, NO_CONNECTION, mParent));
                        Log.e("Crouton", "Server down");

                        cancelAllCroutons();
                        if (croutonReconnected != null)
                            Crouton.hide(croutonReconnected);

                        croutonNoConnection.show();
                    }
                });
            }
        });

        // Updated last, so the next event compares against this one.
        previousState = status;
    }

    /**
     * Posts a ForceNetworkCheckEvent on the shared bus instead of calling onEvent directly.
     */
    public void forceCheck() {
        EventBusHelper.NETWORK_BUS.post(new EventBusHelper.ForceNetworkCheckEvent());
    }


    public void onPause() {
        cancelAllCroutons();
        unregisterEventBus();
    }

    public void onResume() {
        // Registration comes before forceCheck so the handler is subscribed before the check event
        // is posted; init follows the same order.
        registerEventBus();
        forceCheck();
    }

    public void init() {
        registerEventBus();

        forceCheck();
    }
}
