/*
 * Checks the upgrade prompt driven by the remote version file: each test puts a version JSON on
 * the test backend, launches a screen and inspects the MaterialDialog that Robolectric's
 * ShadowDialog records. A required build above 101 must show the dialog, and the cancellable flag
 * decides whether it can be closed. An equal build, or no file at all, must show nothing.
 */
package com.galtaren.webapp;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.routing.bundles.EmailEntryActivityBundle;
import com.galtaren.webapp.routing.bundles.IntroActivityBundle;
import com.galtaren.webapp.ui.activity.EmailEntryActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote version file can ask every screen for an upgrade (BuildConfig.VERSION_CODE is 101). */
public class VersionCheckTest extends AppTestCase {

    /**
     * Builds the "production" object with requiredBuildNumber as a quoted string and cancellable
     * as a bare JSON boolean, e.g. versionFile(102, false) gives "requiredBuildNumber":"102" and
     * "cancellable":false.
     */
    private static String versionFile(int build, boolean cancellable) {
        return "{\"production\":{\"requiredBuildNumber\":\"" + build + "\",\"alertTitle\":\"Update needed\","
                + "\"upgradeMessage\":\"Please update\",\"alertButtonTitle\":\"Update\","
                + "\"alertCancelButtonTitle\":\"Later\",\"cancellable\":" + cancellable
                + ",\"upgradeURL\":\"market://details?id=com.galtaren.webapp\"}}";
    }

    @After
    public void removeVersionFile() {
        // Clearing the file after each test keeps one test's upgrade request out of the next.
        backend().setVersionCheck(null);
    }

    private static MaterialDialog awaitDialog() {
        // Idles until any dialog is recorded; the cast assumes that dialog is the upgrade
        // MaterialDialog.
        idleUntil("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void higherRequiredBuildShowsClosableUpgradeDialog() {
        // The required builds below (102 above, 101 equal) only mean what these tests expect while
        // the version code stays 101.
        assertEquals(101, BuildConfig.VERSION_CODE);
        backend().setVersionCheck(versionFile(102, true));
        launch(IntroActivity.class, new IntroActivityBundle());

        MaterialDialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update needed", dialog.getTitleView().getText().toString());
        assertEquals("Later", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notCancellableDialogCannotBeClosed() {
        backend().setVersionCheck(versionFile(102, false));
        launch(EmailEntryActivity.class, new EmailEntryActivityBundle());

        MaterialDialog dialog = awaitDialog();
        // With cancellable false, a back press must leave the dialog open and only one action
        // button may remain.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("only the upgrade button", 1, dialog.numberOfActionButtons());
    }

    @Test
    public void sameBuildOrMissingFileShowsNoDialog() {
        backend().setVersionCheck(versionFile(101, false));
        launch(IntroActivity.class, new IntroActivityBundle());
        // No condition can signal that nothing will appear, so the test idles a fixed 1500 ms
        // before asserting no dialog.
        idleFor(1500);
        assertNull(ShadowDialog.getLatestDialog());

        backend().setVersionCheck(null);
        launch(IntroActivity.class, new IntroActivityBundle());
        idleFor(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A device language without its own file falls back to the English one. */
    @Test
    @Config(qualifiers = "fr")
    public void missingLanguageFileFallsBackToEnglish() {
        // Under the fr qualifier, only an "en" file is served.
        backend().setVersionCheck("en", versionFile(102, true));
        launch(IntroActivity.class, new IntroActivityBundle());
        assertEquals("Update needed", awaitDialog().getTitleView().getText().toString());
    }
}
