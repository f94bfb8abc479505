/*
 * Drives the premium screen and the free plan's limits through the app against the test backend,
 * with Robolectric running each activity. PaidStore is a billing service that records each
 * purchase it completes in held. Its sold check is handed to the backend, so a paid token is
 * accepted only if this store sold that product under that token. Photos is a media provider
 * registered under the media store's authority. galleryWithTenPicked fills it with eleven
 * generated photos and taps the first ten, so a test can tap the eleventh. trial writes the trial
 * state to the backend before the app opens.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.dropbox.client2.android.AuthActivity;
import com.galtaren.webapp.routing.bundles.GalleryActivityBundle;
import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.GalleryActivity;
import com.galtaren.webapp.ui.activity.PremiumActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.view.PremiumSubscriptionOptionLayout;
import com.google.gson.JsonObject;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static com.galtaren.webapp.GroupSettingsTest.call;
import static com.galtaren.webapp.GroupSettingsTest.confirm;
import static com.galtaren.webapp.GroupSettingsTest.dialog;
import static com.galtaren.webapp.GroupSettingsTest.open;
import static com.galtaren.webapp.GroupSettingsTest.timeline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium screen against the unpaid store and a paid one, the free plan's limit, the free
 * trial in the gallery, Dropbox backup and the help prompt from the timeline menu.
 */
public class PremiumTest extends AppTestCase {

    @After
    public void settle() {
        GroupSettingsTest.settleRequests();
    }

    /**
     * Product ids of the two plans. YEARLY is the one the paid test buys and then expects back as
     * premium_product_id.
     */
    private static final String MONTHLY = "com.galtaren.premium.monthly";
    private static final String YEARLY = "com.galtaren.premium.yearly.2";

    /** A store that takes payment, as the billing service of a paying user's device would. */
    static class PaidStore extends IInAppBillingService.Stub {
        /**
         * Purchase JSON strings this store has completed, in order. getPurchases reports them and
         * sold searches them.
         */
        final ArrayList<String> held = new ArrayList<>();
        /**
         * The purchase built by the last getBuyIntent. Only pay moves it into held, so a purchase
         * that is started but never paid is never sold.
         */
        String pending;

        /**
         * Returns 0, the billing API's OK response, for every version and type, so billing reads
         * as available.
         */
        public int isBillingSupported(int v, String p, String t) {
            return 0;
        }

        public Bundle getSkuDetails(int v, String p, String t, Bundle q) {
            ArrayList<String> l = new ArrayList<>();
            // Builds one JSON details entry per requested id, each priced $4.99 and titled with
            // its own id. A list of MONTHLY then YEARLY yields two entries in that order.
            for (String s : q.getStringArrayList("ITEM_ID_LIST")) l.add("{\"productId\":\"" + s + "\",\"price\":\"$4.99\",\"title\":\"" + s + "\"}");
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", l);
            return b;
        }

        public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            // Records the purchase to complete, with the current time and a token of the form
            // token-<sku>; for YEARLY that is token-com.galtaren.premium.yearly.2. A second call
            // before pay overwrites the first.
            pending = "{\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"token-" + sku + "\"}";
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // An immutable PendingIntent for a test.PAY action. The paid test never runs it and
            // delivers pay's result to the activity itself.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("test.PAY"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        /**
         * Completes the pending purchase. It adds it to held and returns the result Intent with
         * RESPONSE_CODE 0. Call it only after getBuyIntent, or held gets a null entry.
         */
        Intent pay() {
            held.add(pending);
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", pending);
        }

        /** The backend's check of a purchase with this store: sold, for that product and token. */
        boolean sold(String product, String token) {
            // The product fragment and the token fragment must both appear in the same held entry.
            // A token alone, or a token paired with another product, does not count.
            return held.stream().anyMatch(p -> p.contains("\"productId\":\"" + product + "\"") && p.contains("\"purchaseToken\":\"" + token + "\""));
        }

        public Bundle getPurchases(int v, String p, String t, String c) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // A new list is built from held, so the bundle does not grow as later purchases are
            // added.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(held));
            return b;
        }

        /**
         * Reports every consume as successful without removing anything from held.
         */
        public int consumePurchase(int v, String p, String tok) {
            return 0;
        }
    }

    /**
     * Called inside idleUntil lambdas, which call it again on each poll.
     */
    private static JsonObject user(String id) {
        return backend().user(id);
    }

    /** Gives the user a free trial of the given length (negative: one that ended), as the backend would. */
    private static void trial(String userId, int days) {
        // Posts the trial to the backend as this user and fails the test unless the answer is 200.
        // Passing days=-1 sets up a trial that has already ended.
        assertEquals(200, call(userId, "POST", "v2/premium/subscribe", "type=trial&platform=android&days=" + days));
    }

    /**
     * row is a container id such as R.id.container_premium_monthly. The cast assumes that view is
     * a PremiumSubscriptionOptionLayout.
     */
    private static PremiumSubscriptionOptionLayout plan(PremiumActivity premium, int row) {
        return (PremiumSubscriptionOptionLayout) premium.findViewById(row);
    }

    /**
     * A plan counts as active when its cancel button is visible. Both purchase tests use this to
     * tell which plan the screen marks as held.
     */
    private static boolean active(PremiumSubscriptionOptionLayout plan) {
        return plan.findViewById(R.id.button_subscription_cancel).getVisibility() == View.VISIBLE;
    }

    private static void awaitPlans(PremiumActivity premium) {
        // Waits until the screen and both plan rows are visible, so a purchase button is clicked
        // only once both plans are laid out.
        idleUntil("the plans", () -> premium.findViewById(R.id.premium_activity).getVisibility() == View.VISIBLE
                && plan(premium, R.id.container_premium_monthly).getVisibility() == View.VISIBLE
                && plan(premium, R.id.container_premium_yearly).getVisibility() == View.VISIBLE);
    }

    @Test
    public void freeUserIsOfferedPremiumAndAnUnpaidPurchaseLeavesThemFree() {
        String id = backend().createUser("Ann Berg", "ann@example.com", "secret123");
        backend().createFamily(id, "Bergs");
        ActivityController<TimelineActivity> timeline = timeline("ann@example.com");

        // For a free user the backup menu item shows the premium-required dialog. Confirming it
        // leads to the premium screen.
        shadowOf(timeline.get()).clickMenuItem(R.id.action_dropbox_backup);
        assertEquals(timeline.get().getString(R.string.premium_subscription_required_alert_dropbox_backup_title), dialog().getTitleView().getText().toString());
        confirm();
        PremiumActivity premium = follow(timeline.get(), PremiumActivity.class);
        awaitPlans(premium);

        plan(premium, R.id.container_premium_monthly).findViewById(R.id.button_subscription_purchase).performClick();
        // The purchase click starts an activity. The test creates it from that intent and hands
        // its result code and intent back to the premium screen under request code 1002.
        Intent shown = shadowOf(app()).getNextStartedActivity();
        StandInPurchaseActivity store = Robolectric.buildActivity(StandInPurchaseActivity.class, shown).create().get();
        shadowOf(premium).callOnActivityResult(1002, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Gives the app half a second to act on the result before the backend is read.
        idleFor(500);

        // Neither premium nor backup is switched on, and the monthly row is not marked active.
        assertFalse(user(id).get("premium").getAsBoolean());
        assertFalse(user(id).get("dropbox_sync").getAsBoolean());
        assertFalse(active(plan(premium, R.id.container_premium_monthly)));

        // The backend, which can't ask the store, takes no purchase token on trust.
        assertEquals(402, call(id, "POST", "v2/premium/subscribe", "type=paid&platform=android&token=made-up&product_id=" + YEARLY));
        // The rejected token must not have granted premium either.
        assertFalse(user(id).get("premium").getAsBoolean());
    }

    @Test
    public void paidPurchaseFromTheAccountBannerReachesTheBackendAndShowsThePlan() {
        String id = backend().createUser("Bo Cole", "bo@example.com", "secret123");
        backend().createFamily(id, "Coles");
        trial(id, 14);
        PaidStore paid = new PaidStore();
        // The backend accepts a paid token only when paid.sold confirms it, so the purchase below
        // counts only after going through pay.
        backend().setPurchaseCheck(paid::sold);
        // Binding to the Play Store billing component returns paid, so the app's billing calls
        // reach this store.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), paid);
        AccountActivity account = open(timeline("bo@example.com"), R.id.action_account, AccountActivity.class);

        // In this test the account screen's premium banner is the way into the premium screen.
        account.findViewById(R.id.premium_banner_toolbar).performClick();
        PremiumActivity premium = follow(account, PremiumActivity.class);
        awaitPlans(premium);
        plan(premium, R.id.container_premium_yearly).findViewById(R.id.button_subscription_purchase).performClick();
        // pay moves the yearly purchase into held and returns its result. That result reaches the
        // screen under request code 1002 with RESULT_OK.
        shadowOf(premium).callOnActivityResult(1002, Activity.RESULT_OK, paid.pay());

        // Polls until the backend stores YEARLY as the product. The has check avoids reading the
        // field before it exists.
        idleUntil("the paid plan on the backend", () -> YEARLY.equals(user(id).has("premium_product_id") ? user(id).get("premium_product_id").getAsString() : null));
        assertEquals("paid", user(id).get("premium_type").getAsString());
        // The stored token must be the one the store issued: token- followed by the yearly product
        // id.
        assertEquals("token-" + YEARLY, user(id).get("premium_token").getAsString());
        // Only the yearly row may show as active; the monthly row must not.
        idleUntil("the yearly plan shown as active", () -> active(plan(premium, R.id.container_premium_yearly)));
        assertFalse(active(plan(premium, R.id.container_premium_monthly)));
    }

    /** The device's media store, holding the photos inserted into it. */
    public static class Photos extends ContentProvider {
        /**
         * Each row is a fixed-order value array. It only lines up with a projection of the same
         * ten columns, and query uses whatever projection it is given.
         */
        private final ArrayList<Object[]> mRows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues v) {
            // Ids start at 1 and follow insertion order, so the third insert gets id 3 and the
            // returned uri ends in /3.
            long id = mRows.size() + 1;
            // Only the file path comes from the inserted values. The rest is fixed, apart from two
            // values of 1400000000 plus the id, which grow with each insert.
            mRows.add(new Object[]{id, v.getAsString(MediaStore.MediaColumns.DATA), "image/jpeg", 1400000000L + id, 1400000000L + id, 0, 0, 40, 30, 100});
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection. addRow throws if a row's width
            // differs from it.
            MatrixCursor rows = new MatrixCursor(projection);
            // Only the external images uri returns rows. Any other uri gets an empty cursor with
            // the same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) for (Object[] row : mRows) rows.addRow(row);
            return rows;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the gallery over eleven photos and picks the first ten. */
    private static GalleryActivity galleryWithTenPicked() throws Exception {
        // Registers Photos under the media store's authority, so the inserts below and the
        // gallery's queries reach it.
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        File dir = app().getExternalFilesDir(null);
        for (int i = 1; i <= 11; i++) {
            File photo = new File(dir, "photo" + i + ".jpg");
            // Writes a real 40 by 30 JPEG for each photo, so every stored path points to a file
            // that exists.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
            app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        GalleryActivity gallery = launch(GalleryActivity.class, new GalleryActivityBundle(new ArrayList<>(), new ArrayList<>()));
        // Waits for the adapter and all eleven photos, so no tap lands on a position that is not
        // there yet.
        idleUntil("the photos", () -> grid(gallery).getAdapter() != null && photoCount(gallery) == 11);
        // Taps positions 0 to 9, ten picks. The two photo tests then tap position 10 as the
        // eleventh.
        for (int i = 0; i < 10; i++) tap(gallery, i);
        return gallery;
    }

    private static StickyGridHeadersGridView grid(GalleryActivity gallery) {
        return (StickyGridHeadersGridView) gallery.findViewById(R.id.photo_grid);
    }

    private static int photoCount(GalleryActivity gallery) {
        // The grid's adapter is a header wrapper. The count comes from the ImageAdapter inside it,
        // so header rows are not counted.
        return ((GalleryActivity.ImageAdapter) ((StickyGridHeadersBaseAdapterWrapper)
                grid(gallery).getAdapter()).getWrappedAdapter()).getCount();
    }

    private static void tap(GalleryActivity gallery, int position) {
        GalleryActivity.ImageAdapter photos = (GalleryActivity.ImageAdapter) ((StickyGridHeadersBaseAdapterWrapper)
                grid(gallery).getAdapter()).getWrappedAdapter();
        // Clicks a freshly built view for the position rather than one on screen, so the position
        // does not need to be laid out.
        photos.getView(position, null, (ViewGroup) grid(gallery)).performClick();
    }

    @Test
    public void eleventhPhotoOfAFreeUserAssignsTheTrial() throws Exception {
        String id = backend().createUser("Cat Dahl", "cat@example.com", "secret123");
        backend().createFamily(id, "Dahls");
        timeline("cat@example.com");
        GalleryActivity gallery = galleryWithTenPicked();

        tap(gallery, 10);
        // premium_trial_used turns true once the trial is assigned, and premium must be true with
        // it.
        idleUntil("the trial", () -> user(id).get("premium_trial_used").getAsBoolean());
        assertTrue(user(id).get("premium").getAsBoolean());
        // The dialog title is the trial string formatted with 14.
        idleUntil("the trial dialog", () -> dialog().getTitleView().getText().toString().equals(
                String.format(gallery.getString(R.string.premium_subscription_free_trial_upgrade_alert_title), 14)));
    }

    @Test
    public void eleventhPhotoAfterAnEndedTrialOffersPremium() throws Exception {
        String id = backend().createUser("Dan Ek", "dan@example.com", "secret123");
        backend().createFamily(id, "Eks");
        trial(id, -1);
        timeline("dan@example.com");
        GalleryActivity gallery = galleryWithTenPicked();

        tap(gallery, 10);
        idleUntil("the premium dialog", () -> gallery.getString(R.string.premium_subscription_required_alert_photo_number_limit_title)
                .equals(dialog().getTitleView().getText().toString()));
        assertFalse(user(id).get("premium").getAsBoolean());
    }

    @Test
    public void premiumUserTurnsDropboxBackupOnAndOff() {
        String id = backend().createUser("Eve Falk", "eve@example.com", "secret123");
        backend().createFamily(id, "Falks");
        trial(id, 14);
        ActivityController<TimelineActivity> timeline = timeline("eve@example.com");

        // Confirming the first dialog starts Dropbox's AuthActivity, which is built from the
        // timeline's next started intent.
        shadowOf(timeline.get()).clickMenuItem(R.id.action_dropbox_backup);
        confirm();
        // Pausing and resuming around the sign-in activity plays the user leaving for it and
        // coming back.
        timeline.pause();
        Robolectric.buildActivity(AuthActivity.class, shadowOf(timeline.get()).getNextStartedActivity()).setup();
        timeline.resume();
        idleUntil("backup on", () -> user(id).get("dropbox_sync").getAsBoolean());
        // Turning backup on must also store a non-empty Dropbox token.
        assertFalse(user(id).get("dropbox_token").getAsString().isEmpty());

        shadowOf(timeline.get()).clickMenuItem(R.id.action_dropbox_backup);
        // With backup on, the same menu item asks to disable it instead.
        assertEquals(timeline.get().getString(R.string.dropbox_backup_feature_disable_confirmation_alert_title), dialog().getTitleView().getText().toString());
        confirm();
        idleUntil("backup off", () -> !user(id).get("dropbox_sync").getAsBoolean());
    }

    @Test
    public void helpPromptOffersTheSupportEmail() {
        String id = backend().createUser("Gil Hed", "gil@example.com", "secret123");
        backend().createFamily(id, "Heds");
        ActivityController<TimelineActivity> timeline = timeline("gil@example.com");

        // The first option of the help dialog must be the email one. Its view is built and clicked
        // directly.
        shadowOf(timeline.get()).clickMenuItem(R.id.action_help);
        android.widget.ListView options = dialog().getListView();
        options.getAdapter().getView(0, null, options).performClick();
        Intent email = shadowOf(timeline.get()).getNextStartedActivity();
        assertEquals(timeline.get().getString(R.string.support_email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The email intent must carry an attachment stream.
        assertTrue("the logs are attached", email.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
