/*
 * Builds the list of share targets offered to the user. For each requested package that is
 * installed and has an activity that handles a plain-text send, it makes an explicit send intent
 * and adds that activity's label and icon; a generic chooser entry is always added last.
 * getShareApps drives this through isPackageInstalled, the private getPackageIntent,
 * getApplicationName and getApplicationIcon, each of which queries the PackageManager of the given
 * Context. The email and SMS builders follow the same pattern and use the public getPackageIntent
 * to pin an implicit intent to its first matching activity.
 */
package com.galtaren.webapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.galtaren.webapp.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    /**
     * Plain holder for one share target: the intent to start, plus the label and icon to show for
     * it. The icon may be null when the package lookup fails.
     */
    public static class ShareApp {
        public Intent intent;
        public Drawable icon;
        public String name;
    }

    /**
     * Results follow the order of packageNames. A package is skipped if it is not installed or if
     * its send intent resolved to no activity, since with no component getApplicationName returns
     * null. The generic entry is added even when packageNames is empty, so the list always has at
     * least one item.
     */
    public static ArrayList<ShareApp> getShareApps(Context context, String[] packageNames, String subject, String body) {
        final ArrayList<ShareApp> sShareApps = new ArrayList<ShareApp>();

        for (String packagename : packageNames) {
            if (isPackageInstalled(context, packagename)) {
                ShareApp app = new ShareApp();
                Intent appIntent = getPackageIntent(context, packagename, subject, body);
                String name = getApplicationName(context, appIntent);
                Drawable icon = getApplicationIcon(context, appIntent);

                // A null name means no component was set and the intent would stay implicit, so
                // the entry is dropped rather than shown without a label.
                if (name != null) {
                    app.intent = appIntent;
                    app.icon = icon;
                    app.name = name;
                    sShareApps.add(app);
                }
            }
        }

        ShareApp otherApp = getGenericShare(context, body);
        sShareApps.add(otherApp);

        return sShareApps;
    }

    private static ShareApp getEmailApp(Context context, String subject, String body) {
        ShareApp emailApp = new ShareApp();

        // ACTION_SENDTO with a mailto URI narrows resolution to mail handlers. The address part is
        // empty, so the user fills in the recipient.
        Intent appIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        appIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        appIntent.putExtra(Intent.EXTRA_TEXT, body);
        // Pins the intent to the first activity that handles mailto, so the icon comes from that
        // app while the label comes from a string resource.
        appIntent = ShareHelper.getPackageIntent(context, appIntent);


        String name = context.getString(R.string.email_text_title);
        Drawable icon = getApplicationIcon(context, appIntent);


        emailApp.icon = icon;
        emailApp.intent = appIntent;
        emailApp.name = name;

        return emailApp;
    }

    private static ShareApp getSMSApp(Context context, String body) {
        ShareApp smsApp = new ShareApp();

        // An sms: URI with ACTION_VIEW targets a messaging activity, and the text travels in the
        // sms_body extra rather than EXTRA_TEXT.
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse("sms:"));
        appIntent.putExtra("sms_body", body);

        appIntent = ShareHelper.getPackageIntent(context, appIntent);

        String name = context.getString(R.string.invite_method_SMS_title);
        Drawable icon = getApplicationIcon(context, appIntent);

        smsApp.icon = icon;
        smsApp.intent = appIntent;
        smsApp.name = name;

        return smsApp;
    }

    private static ShareApp getGenericShare(Context context, String body) {
        ShareApp shareApp = new ShareApp();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");

        // Wraps the plain-text send in a chooser so the user can pick any app. The icon and label
        // below are fixed resources, not taken from the resolved activity.
        Intent appIntent = Intent.createChooser(sendIntent, context.getString(R.string.intent_chooser_title));
        appIntent = getPackageIntent(context, appIntent);

        Drawable icon = context.getResources().getDrawable(R.drawable.ic_action_share);
        String name = context.getString(R.string.share_intent_see_other_apps_button_text);

        shareApp.icon = icon;
        shareApp.intent = appIntent;
        shareApp.name = name;

        return shareApp;
    }

    /**
     * Returns false only when getPackageInfo throws NameNotFoundException; any other outcome
     * counts as installed.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        boolean found = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Scans activities that answer a text/plain ACTION_SEND and picks the first whose package
     * name, lowercased, contains packageName as a substring; the intent is then made explicit for
     * that activity. For example, a packageName of "mail" matches the first resolved activity in
     * any package whose name contains "mail". If none matches, the intent is returned without a
     * component. Only the resolved name is lowercased, so a packageName containing capitals never
     * matches.
     */
    private static Intent getPackageIntent(Context context, String packageName, String subject, String body) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, body);
        share.setType("text/plain");

        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().contains(packageName)) {
                ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                share.setComponent(comp);
                break;
            }
        }

        return share;
    }

    /**
     * Mutates and returns the same intent, setting its component to the first activity the
     * PackageManager resolves. When nothing resolves, the intent comes back unchanged and stays
     * implicit.
     */
    public static Intent getPackageIntent(Context context, Intent intent) {
        // Get list of resolve infos
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // Take the first resolve info, if any
        for (ResolveInfo info : resInfo) {
            // Create the component for the activity
            ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
            // Configure the activity
            intent.setComponent(comp);
            // Break at the first one
            break;
        }
        return intent;
    }

    /**
     * With a component set, returns that package's application icon, or null if the package cannot
     * be found at lookup time. Without a component, it falls back to the platform help icon.
     */
    private static Drawable getApplicationIcon(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        Drawable icon = null;

        if (intent.getComponent() != null) {
            String packagename = intent.getComponent().getPackageName();

            try {
                ai = pm.getApplicationInfo(packagename, 0);
                icon = pm.getApplicationIcon(ai);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            icon = context.getResources().getDrawable(
                    android.R.drawable.ic_menu_help);
        }

        return icon;
    }

    /**
     * Returns the application label of the component's package. It returns null when there is no
     * component or the package is not found, and getShareApps reads null as "skip this target".
     */
    private static String getApplicationName(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai;
        String applicationName = null;
        if (intent.getComponent() != null) {
            String packagename = intent.getComponent().getPackageName();

            try {
                ai = pm.getApplicationInfo(packagename, 0);
                applicationName = pm.getApplicationLabel(ai).toString();

            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return applicationName;
    }
}
