/*
 * Builds intents for contacting support: two email variants and a dial intent for a phone number.
 * Each email variant attaches a gzipped log and appends an HTML block of diagnostics. Both email
 * builders call buildLogAttachment, which writes the same diagnostics to the Cabin log, flushes
 * and compresses it, and returns the file that ShareCompat attaches as the stream. The footers and
 * the log lines share the version, build and device strings, so a change in how one is read shows
 * up in both.
 */
package com.galtaren.webapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.util.Log;

import com.galtaren.webapp.R;
import com.galtaren.webapp.util.logging.Cabin;
import com.galtaren.webapp.util.traffic.TrafficSnapshot;

import java.io.File;

public class SupportHelper {

    /**
     * Plain holder pairing an intent with a title and subtitle for one support choice.
     */
    public static class SupportOption {
        public Intent intent;
        public String title;
        public String subtitle;
    }

    /**
     * Premium users get " (" plus the premium title plus ")" appended to the subject. The body is
     * the caller's message followed by the footer. Type message/rfc822 steers the chooser toward
     * email clients, and setHtmlText lets the footer's br tags render as line breaks.
     */
    public static Intent makeSupportEmailIntent(Activity context, String userEmail, String message, boolean premium) {
        String toEmail = context.getString(R.string.support_email_address);
        String subject = context.getString(R.string.support_email_subject_android);
        if (premium) {
            subject = subject.concat(" (").concat(context.getString(R.string.premium_short_title)).concat(")");
        }
        String footer = buildEmailFooter(context, userEmail);
        String body = message + footer;

        File logFile = buildLogAttachment(context, userEmail);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
        builder.setType("message/rfc822");
        builder.addEmailTo(toEmail);
        builder.setSubject(subject);
        builder.setHtmlText(body);
        builder.setStream(Uri.fromFile(logFile));

        return builder.getIntent();
    }


    /**
     * Same steps as makeSupportEmailIntent, but with the crash subject and a footer that ends with
     * two crash questions instead of blank lines.
     */
    public static Intent makeCrashSupportEmailIntent(Activity context, String userEmail, String message, boolean premium) {
        String toEmail = context.getString(R.string.support_email_address);
        String subject = context.getString(R.string.crash_report_email_subject_android);
        if (premium) {
            subject = subject.concat(" (").concat(context.getString(R.string.premium_short_title)).concat(")");
        }
        String footer = buildCrashEmailFooter(context, userEmail);
        String body = message + footer;

        File logFile = buildLogAttachment(context, userEmail);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
        builder.setType("message/rfc822");
        builder.addEmailTo(toEmail);
        builder.setSubject(subject);
        builder.setHtmlText(body);
        builder.setStream(Uri.fromFile(logFile));

        return builder.getIntent();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * involved. Uri.fromParts places the number in the scheme-specific part and encodes it.
     */
    public static Intent makeSupportCallIntent(Context context, String number) {
        Uri uri = Uri.fromParts("tel", number, "");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(uri);

        return intent;
    }

    /**
     * Writes the email, the device, the SDK level and a line shaped "Galtaren:
     * versionName(versionCode)". A rule and sixteen br tags follow, leaving blank space below.
     */
    private static String buildEmailFooter(Context context, String userEmail) {
        String androidVersion = getAndroidVersionNumber();
        String galtarenVersion = getAppVersionNumber(context);
        String galtarenBuild = getAppBuildNumber(context);
        String device = Devices.getDeviceName();

        StringBuilder builder = new StringBuilder();
        builder.append("#DIAGNOSTIC INFO:<br />");

        builder.append("Email: " + userEmail + "<br />");
        builder.append("Device: " + device + "<br />");
        builder.append("Android: " + androidVersion + "<br />");
        builder.append("Galtaren: " + galtarenVersion + "(" + galtarenBuild + ")<br /><br />");
        builder.append("--------------------------------<br /><br />");
        builder.append("<br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br />");

        return builder.toString();
    }

    private static String buildCrashEmailFooter(Context context, String userEmail) {
        String androidVersion = getAndroidVersionNumber();
        String galtarenVersion = getAppVersionNumber(context);
        String galtarenBuild = getAppBuildNumber(context);
        String device = Devices.getDeviceName();

        StringBuilder builder = new StringBuilder();

        builder.append("#DIAGNOSTIC INFO:<br />");
        builder.append("Email: " + userEmail + "<br />");
        builder.append("Device: " + device + "<br />");
        builder.append("Android: " + androidVersion + "<br />");
        builder.append("Galtaren: " + galtarenVersion + "(" + galtarenBuild + ")<br /><br />");
        builder.append("--------------------------------<br /><br />");

        // Question four is shown before question one, and only question one is bold.
        builder.append(context.getString(R.string.support_email_crash_body_question_four) + "<br /><br />");

        builder.append("<b>" + context.getString(R.string.support_email_crash_body_question_one)
                + "</b><br />");

        return builder.toString();
    }


    /**
     * Gives the SDK level as digits, not the release name.
     */
    public static String getAndroidVersionNumber() {
        String androidBuildVersion = String.valueOf(Build.VERSION.SDK_INT);
        return androidBuildVersion;
    }

    /**
     * Falls back to "Unknown" when the app's own package cannot be found. A null versionName
     * becomes the text "null" through String.valueOf.
     */
    public static String getAppVersionNumber(Context context) {
        String versionString = "Unknown";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionString = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionString;
    }

    public static String getAppBuildNumber(Context context) {
        String buildVersion = "Unknown";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            buildVersion = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildVersion;
    }

    /**
     * Looks up the uid of the package named by a fixed string rather than
     * context.getPackageName(). It then logs that uid's sent and received byte counts from a fresh
     * TrafficSnapshot; only NameNotFoundException is caught.
     */
    private static void writeSupportLogs(Context context, String userEmail) {
        String androidVersion = getAndroidVersionNumber();
        String galtarenVersion = getAppVersionNumber(context);
        String galtarenBuild = getAppBuildNumber(context);
        String device = Devices.getDeviceName();

        Cabin.log(Log.INFO, "DiagnosticInfo", "Email : %s", userEmail);
        Cabin.log(Log.INFO, "DiagnosticInfo", "Device : %s", device);
        Cabin.log(Log.INFO, "DiagnosticInfo", "Android Version : %s", androidVersion);
        Cabin.log(Log.INFO, "DiagnosticInfo", "Galtaren Version : %s (%s)", galtarenVersion, galtarenBuild);

        TrafficSnapshot now = new TrafficSnapshot(context);
        try {
            int appUid = context.getPackageManager().getApplicationInfo("com.galtaren.webapp", PackageManager.GET_META_DATA).uid;
            Cabin.log(Log.INFO, "DiagnosticInfo", "Data Transferred : %s bytes", now.apps.get(appUid).tx);
            Cabin.log(Log.INFO, "DiagnosticInfo", "Data Received : %s bytes", now.apps.get(appUid).rx);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the diagnostic lines are written and the log flushed before gzipIt runs, so
     * the archive can include them. The returned File is only a path to galtaren_logs.gz under
     * getExternalCacheDir() and is not checked to exist. getExternalCacheDir() returns null when
     * external storage is unavailable.
     */
    private static File buildLogAttachment(Context context, String userEmail) {
        writeSupportLogs(context, userEmail);
        Cabin.flush();
        FileHelper.gzipIt(context, "galtaren_logs", "galtaren_logs.gz");
        File cacheDir = context.getExternalCacheDir();
        File file = new File(cacheDir, "galtaren_logs.gz");
        return file;
    }

}
