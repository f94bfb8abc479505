package com.galtaren.webapp.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galtaren.webapp.service.GcmIntentService;

/**
 * Receives the GCM broadcast and hands it to GcmIntentService. It is wakeful so the device stays
 * awake until the service has shown the notification; the service releases the wake lock with
 * completeWakefulIntent on every exit.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, extras and action included, goes on to the service.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
