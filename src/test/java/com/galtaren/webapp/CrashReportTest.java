/*
 * Checks that an uncaught exception on a background thread leads the next launch of the intro
 * screen to offer a support email with the logs attached. The test crashes a thread, launches the
 * screen, accepts the dialog that appears, and then inspects the email intent and the gzipped log
 * file it carries. crashInBackground must run before the launch, because the offer can only follow
 * a crash that has already reached the uncaught-exception handler. gunzip reads the attachment
 * back so its text can be checked.
 */
package com.galtaren.webapp;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.routing.bundles.IntroActivityBundle;
import com.galtaren.webapp.ui.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a crash, the next screen offers to email support the gzipped logs. */
public class CrashReportTest extends AppTestCase {

    /**
     * Throws on a fresh thread so the exception goes to the uncaught-exception handler instead of
     * the test's own stack, where JUnit would catch it.
     */
    private static void crashInBackground() throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        t.start();
        // join blocks until the thread has died, so handling of the crash is over before the
        // caller launches the next screen.
        t.join();
    }

    /**
     * The crash comes before any screen has started (as in a push message's service) and before
     * log in, so no user is stored.
     */
    @Test
    public void nextStartAfterCrashOffersEmailWithLogs() throws Exception {
        crashInBackground();

        IntroActivity next = launch(IntroActivity.class, new IntroActivityBundle());
        // The latest dialog is taken to be the one the launch raised; the cast throws
        // ClassCastException if something other than a MaterialDialog showed last.
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(next.getString(R.string.crash_help_dialog_body), offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();

        Intent email = shadowOf(next).getNextStartedActivity();
        assertNotNull("no email was opened", email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The type message/rfc822 limits the chooser to email apps instead of any share target.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {next.getString(R.string.support_email_address)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("galtaren_logs.gz", log.getLastPathSegment());
        // The path comes straight from the file URI. The unzipped text must hold the version line
        // of the report, which proves a real log was written and not just an empty archive.
        assertTrue(gunzip(new File(log.getPath())).contains("Galtaren Version : 2.7.1 (101)"));
    }

    private static String gunzip(File file) throws IOException {
        // try-with-resources closes the gzip stream, and through it the file stream, even when
        // decoding fails; transferTo copies everything up to the end of the stream.
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
