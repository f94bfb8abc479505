/*
 * Builds the app's MaterialDialog instances and returns them unshown; no method here calls show(),
 * so each caller must show the result and, where needed, dismiss it. Most factories fill in
 * titles, bodies and button labels from string resources and pass the caller's ButtonCallback,
 * ListCallback or InputCallback straight through. Others attach their own callbacks that record
 * AnalyticsHelper events, open the premium screen through RouteMaster, start intents or write
 * SharedPreferenceManager flags. The share and help dialogs show list adapters whose rows launch
 * intents. The change-email dialogs use MultiInputMaterialDialogBuilder with per-field validators.
 */
package com.galtaren.webapp.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.R;
import com.galtaren.webapp.adapter.ShareAppsAdapter;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.PremiumActivityBundle;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.ShareHelper;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.SupportHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Has only static members, so the class keeps no per-instance state; each call builds a new dialog
 * from its arguments.
 */
public class DialogHelper {
    /**
     * Public so that callbacks of the first makeTextInputDialog overload can find the custom
     * view's EditText with the same id and read what the user typed.
     */
    public final static int INPUT_ID = R.id.edit_input;

    //general function for yes/no prompts
    public static MaterialDialog makeYesNoPrompt(final Context context, String title, String msg, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText(R.string.yes_text)
                .negativeText(R.string.no_button_text)
                .callback(callback)
                .build();
        return dialog;
    }

    /**
     * The family name is substituted into the confirmation text through String.format, so the
     * resource is expected to hold one format placeholder.
     */
    public static MaterialDialog makeDeletePostPrompt(final Context context, String familyName, MaterialDialog.ButtonCallback callback) {
        // A resource with no placeholder still formats; with a placeholder of the wrong type,
        // String.format throws before any dialog is built.
        String msg = String.format(context.getString(R.string.delete_post_confirmation_dialog_title), familyName);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText(R.string.delete_post_dialog_confirm_button)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();
        return dialog;
    }

    /**
     * Shows the options from a string-array resource as a plain list; a tapped item goes to
     * listCallback, while the decline button goes to the separate ButtonCallback.
     */
    public static MaterialDialog makeCreateFamilyPrompt(final Context context, String familyName, MaterialDialog.ButtonCallback callback, MaterialDialog.ListCallback listCallback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(String.format(context.getString(R.string.group_ideas_dialog_title), familyName))
                .items(R.array.prompt_create_family_options)
                .itemsCallback(listCallback)
                .negativeText(R.string.no_thanks_text)
                .callback(callback)
                .build();
        return dialog;
    }

    /**
     * Shows one row per share target that ShareHelper offers for the invite text, and tapping a
     * row starts that app's intent with a BCC address added. The positive button only closes the
     * list.
     */
    public static MaterialDialog makeFamilyInviteDialog(final Context context, final String inviteLink, String familyName) {
        // This array of preferred app intents is handed to ShareHelper, which decides which apps
        // appear and in what order.
        String[] preferredApps = context.getResources().getStringArray(R.array.preferred_invite_app_intents);
        String subject = String.format(context.getString(R.string.invite_email_subject), familyName);
        // The invite link is appended on its own line after the stock message, so every share
        // target receives both the text and the link.
        String message = context.getString(R.string.share_by_sms_email_message) + "\n" + inviteLink;
        // Declared final because the anonymous adapter and the selection callback below both read
        // this list; the adapter's rows and the callback's index i refer to the same positions.
        final ArrayList<ShareHelper.ShareApp> shareApps = ShareHelper.getShareApps(context, preferredApps, subject, message);
        // Inline adapter over shareApps that recycles row views by keeping a ViewHolder in each
        // row's tag.
        ListAdapter adapter = new BaseAdapter() {
            // Stored on the adapter rather than in a local variable, so it always holds the holder
            // of the row most recently bound in getView.
            ViewHolder holder;

            @Override
            public int getCount() {
                return shareApps.size();
            }

            @Override
            public ShareHelper.ShareApp getItem(int position) {
                return shareApps.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; the selection callback below uses the position index,
                // not this id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The inflater is fetched from the captured context on every bind, including when
                // a recycled view is reused and no inflation happens.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null convertView means no recycled row exists, so a new row is inflated and
                // its two child views are looked up once and cached in the tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_share_app, null);
                    holder = new ViewHolder();

                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.title = (TextView) convertView.findViewById(R.id.title);

                    convertView.setTag(holder);
                } else {
                    // A recycled row already carries the holder created when it was first
                    // inflated, so no findViewById calls are needed here.
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(shareApps.get(position).name);
                holder.icon.setImageDrawable(shareApps.get(position).icon);
                return convertView;
            }

            class ViewHolder {
                private ImageView icon;
                private TextView title;
            }
        };

        // MaterialDialog shows the custom adapter as its list and reports taps to the ListCallback
        // with the row index.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.invite_share_intent_title))
                .positiveText(R.string.done)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                        // Takes the very Intent object held in the ShareApp, so the extra added
                        // next stays on it; choosing the same app again sets the same value again.
                        Intent intent = shareApps.get(i).intent;

                        // Add "Blind Carbon Copy" contact
                        intent.putExtra(android.content.Intent.EXTRA_BCC, new String[]{"invites@mail.example"});

                        // The intent is started directly from the captured context.
                        context.startActivity(intent);
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Share rows come from ShareAppsAdapter, built from the recommend subject and body strings;
     * the tapped row's intent is read through adapter.getItem(i) and started.
     */
    public static MaterialDialog makeTellYourFriendsPrompt(final Context context) {
        String subject = context.getString(R.string.recommend_to_friend_email_subject);
        String message = context.getString(R.string.tell_friends_message_body);
        // Final so the anonymous ListCallback can read the same adapter instance to resolve the
        // tapped index into an intent.
        final ShareAppsAdapter adapter = new ShareAppsAdapter(context, subject, message);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.tell_friends_about_galtaren_dialog_title))
                .negativeText(R.string.no_thanks_text)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        Intent intent = adapter.getItem(i).intent;
                        context.startActivity(intent);
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Builds exactly the same dialog as makeTellYourFriendsPrompt: the same title, subject, body,
     * negative button and selection handling.
     */
    public static MaterialDialog makeSpreadTheWordPrompt(final Context context) {
        String subject = context.getString(R.string.recommend_to_friend_email_subject);
        String message = context.getString(R.string.tell_friends_message_body);
        final ShareAppsAdapter adapter = new ShareAppsAdapter(context, subject, message);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.tell_friends_about_galtaren_dialog_title))
                .negativeText(R.string.no_thanks_text)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        Intent intent = adapter.getItem(i).intent;
                        context.startActivity(intent);
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Takes an Activity rather than a plain Context; lists three contact options in a fixed order
     * (email, US phone, UK phone), and each row starts its own intent when clicked. Because rows
     * handle their own clicks, the dialog itself is given no list callback.
     */
    public static MaterialDialog makeHelpPrompt(final Activity context, String userEmail, boolean isPremium) {
        // Order of insertion below sets the row positions that drive the first, middle and last
        // padding rules in getView.
        final ArrayList<SupportHelper.SupportOption> supportOptions = new ArrayList<SupportHelper.SupportOption>();

        SupportHelper.SupportOption supportEmail = new SupportHelper.SupportOption();
        supportEmail.title = context.getString(R.string.email_text_title);
        supportEmail.subtitle = context.getString(R.string.support_email_address);
        // The support email intent carries the user's email and premium flag; the empty string is
        // passed as its third argument.
        supportEmail.intent = SupportHelper.makeSupportEmailIntent(context, userEmail, "", isPremium);

        SupportHelper.SupportOption supportPhoneUS = new SupportHelper.SupportOption();
        supportPhoneUS.title = context.getString(R.string.support_phone_us_title);
        supportPhoneUS.subtitle = context.getString(R.string.support_phone_us_number);
        // The number shown as the subtitle is the same resource string passed to the call intent,
        // so the displayed and dialled numbers cannot differ.
        supportPhoneUS.intent = SupportHelper.makeSupportCallIntent(context, context.getString(R.string.support_phone_us_number));

        SupportHelper.SupportOption supportPhoneUK = new SupportHelper.SupportOption();
        supportPhoneUK.title = context.getString(R.string.support_phone_uk_title);
        supportPhoneUK.subtitle = context.getString(R.string.support_phone_uk_number);
        supportPhoneUK.intent = SupportHelper.makeSupportCallIntent(context, context.getString(R.string.support_phone_uk_number));

        // Final order is email at position 0, US phone at 1 and UK phone at 2.
        supportOptions.add(supportEmail);
        supportOptions.add(supportPhoneUS);
        supportOptions.add(supportPhoneUK);

        // Recycles rows the same way as the invite adapter, with the holder stored in each row's
        // tag and in the adapter field.
        ListAdapter adapter = new BaseAdapter() {
            ViewHolder holder;

            @Override
            public int getCount() {
                return supportOptions.size();
            }

            @Override
            public SupportHelper.SupportOption getItem(int position) {
                return supportOptions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_help_dialog, null);
                    holder = new ViewHolder();

                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

                    convertView.setTag(holder);
                    // Assigned after setTag, which still works because the tag holds a reference
                    // to this same holder object; the container is looked up only when a row is
                    // inflated.
                    holder.container = (LinearLayout) convertView.findViewById(R.id.container);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Custom padding is applied only on Lollipop and later; on older versions the row
                // keeps the padding from its layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int topBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.massive);
                    int bottomOnlyPadding = context.getResources().getDimensionPixelSize(R.dimen.major);

                    // With three options: row 0 gets massive padding on the left, top and right
                    // with major padding below; row 2 (getCount() - 1) gets no top and massive
                    // bottom padding; row 1 gets no top and major bottom padding. A single-row
                    // list would match only the first branch.
                    if (position == 0) {
                        holder.container.setPadding(topBottomPadding, topBottomPadding, topBottomPadding, bottomOnlyPadding);
                    } else if (position == getCount() - 1) {
                        holder.container.setPadding(topBottomPadding, 0, topBottomPadding, topBottomPadding);
                    } else {
                        holder.container.setPadding(topBottomPadding, 0, topBottomPadding, bottomOnlyPadding);
                    }
                }

                holder.title.setText(supportOptions.get(position).title);
                holder.subtitle.setText(supportOptions.get(position).subtitle);

                // A new listener is attached on every bind, replacing the one a recycled row had,
                // so position always refers to the row currently shown.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The analytics event is picked by comparing the row title with the same
                        // resource strings used to build the options; a title matching none of
                        // them records no event, but its intent still starts.
                        if (context.getString(R.string.email_text_title).equals(supportOptions.get(position).title)) {
                            AnalyticsHelper.getInstance().track("Tap to Email support");
                        } else if (context.getString(R.string.support_phone_uk_title).equals(supportOptions.get(position).title)) {
                            AnalyticsHelper.getInstance().track("Tap to Call UK support");
                        } else if (context.getString(R.string.support_phone_us_title).equals(supportOptions.get(position).title)) {
                            AnalyticsHelper.getInstance().track("Tap to Call US support");
                        }

                        // A device with no activity able to handle the intent, for example a call
                        // intent on hardware without telephony, throws ActivityNotFoundException,
                        // which is turned into a short toast instead of a crash.
                        try {
                            Intent intent = supportOptions.get(position).intent;
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.support_call_error_device_no_call_capability_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                return convertView;
            }

            class ViewHolder {
                TextView title;
                TextView subtitle;
                LinearLayout container;
            }
        };

        // Passing null as the list callback leaves all tap handling to the per-row click listeners
        // set in getView.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.help_feedback_title))
                .adapter(adapter, null)
                .build();

        return dialog;
    }

    /**
     * Three-button rating prompt: rate opens the store listing, later stores a reminder one day
     * ahead, and no only records the choice; each path records its own analytics event first.
     */
    public static MaterialDialog makeRateAppPrompt(final Context context) {
        // The body text has every occurrence of the substring "App" replaced with "Play" before
        // display; the title keeps its resource text unchanged.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.prompt_love_galtaren_yes_now_rate_ios_title)
                .content(context.getString(R.string.prompt_love_galtaren_yes_now_rate_body_ios).replace("App", "Play"))
                .positiveText(R.string.prompt_love_galtaren_yes_now_rate_option_rate)
                .neutralText(R.string.prompt_love_galtaren_yes_now_rate_option_later)
                .negativeText(R.string.prompt_love_galtaren_yes_now_rate_option_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Ratings prompt yes: tapped 'Rate Galtaren'");

                        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                        // The market: scheme URI names this app's own package, so the same code
                        // opens the correct listing for any build variant's package name.
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        // NO_HISTORY keeps the store activity off the back stack once the user
                        // leaves it, and MULTIPLE_TASK together with NEW_DOCUMENT open it as a
                        // separate task or document rather than on top of this app's task.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        try {
                            context.startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app can open the store link, so the dialog just closes.
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Ratings prompt yes: tapped 'Remind me later'");

                        // Writes the flag and then a timestamp one day from now; for example, a
                        // tap at 1,000,000,000,000 ms stores 1,000,086,400,000 ms, since
                        // TimeUnit.DAYS.toMillis(1) is 86,400,000.
                        SharedPreferenceManager.setBooleanValue(context, "remind-me-later", true);
                        SharedPreferenceManager.setLongValue(context, "remind-me-later-time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Ratings prompt yes: tapped 'No thanks'");
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Same shape as makeYesNoPrompt, except that the caller supplies both button labels as plain
     * strings.
     */
    public static MaterialDialog makePrompt(final Context context, String title, String msg, String positiveButtonText, String negativeButtonText, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText(positiveButtonText)
                .negativeText(negativeButtonText)
                .callback(callback)
                .build();
        return dialog;
    }

    /**
     * Message-only prompt with no title; labels and callback come from the caller.
     */
    public static MaterialDialog makeMessagePrompt(final Context context, String msg, String positiveButtonText, String negativeButtonText, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText(positiveButtonText)
                .negativeText(negativeButtonText)
                .callback(callback)
                .build();
        return dialog;
    }

    /**
     * The positive button records an analytics event, then opens the premium screen through
     * RouteMaster with an empty PremiumActivityBundle; cancel records an event only. The user
     * argument is not read in this method.
     */
    public static MaterialDialog makePremiumAttachmentLimitDialog(final Context context, final User user) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.premium_subscription_required_alert_photo_number_limit_title)
                .content(R.string.premium_subscription_required_alert_photo_number_limit_body)
                .positiveText(R.string.premium_subscription_required_alert_learn_more)
                .negativeText(R.string.cancel_title)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Go premium alert: tapped \"What's premium?\"");

                        RouteMaster.startActivity(context, RouteMaster.ACTIVITY_PREMIUM, new PremiumActivityBundle());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Go premium alert: tapped \"Cancel\"");
                    }
                })
                .build();

        return dialog;
    }

    /**
     * The "appeared" event is recorded when the dialog is built, before show(), so building it
     * without showing it still records the event.
     */
    public static MaterialDialog makePremiumUnsubscribeDialog(final Context context) {
        AnalyticsHelper.getInstance().track("Premium unsubscribe alert appeared");

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.premium_subscription_unsubscribe_alert_title)
                .content(R.string.premium_subscription_unsubscribe_alert_body_android)
                .positiveText(R.string.premium_subscription_unsubscribe_instructions_button_android)
                .negativeText(R.string.cancel_title)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Premium unsubscribe alert: tapped \"how to unsubscribe\"");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the store listing for the fixed package name written here rather
                        // than context.getPackageName(); the URI is not wrapped in a try block,
                        // unlike the rating prompt.
                        intent.setData(Uri.parse("market://details?id=com.galtaren.webapp"));
                        context.startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Premium unsubscribe alert: tapped \"cancel\"");
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Information-only dialog: its single negative OK button has no callback and just closes it.
     */
    public static MaterialDialog makePremiumIOSUnsubscribeDialog(final Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.premium_subscription_unsubscribe_wrong_platform_alert_title_android)
                .content(R.string.premium_subscription_unsubscribe_wrong_platform_alert_body_android)
                .negativeText(R.string.ok_text)
                .build();

        return dialog;
    }

    /**
     * Same flow as the attachment-limit dialog, but after opening the premium screen it also calls
     * dismiss() on the dialog itself.
     */
    public static MaterialDialog makePremiumVideoLimitDialog(final Context context, final User user) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.premium_subscription_required_alert_video_length_limit_title)
                .content(R.string.premium_subscription_required_alert_video_length_limit_body)
                .positiveText(R.string.premium_subscription_required_alert_learn_more)
                .negativeText(R.string.cancel_title)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Go premium alert: tapped \"What's premium?\"");
                        RouteMaster.startActivity(context, RouteMaster.ACTIVITY_PREMIUM, new PremiumActivityBundle());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Go premium alert: tapped \"Cancel\"");
                    }
                })
                .build();

        return dialog;
    }

    /**
     * The number of days is formatted into the title. The roles are swapped here: positive is OK
     * and only records an event, while negative is the learn-more button that opens the premium
     * screen.
     */
    public static MaterialDialog makeFreeTrialDialog(final Context context, int numberOfDays) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(String.format(context.getString(R.string.premium_subscription_free_trial_upgrade_alert_title), numberOfDays))
                .content(R.string.premium_subscription_free_trial_upgrade_nux_alert_body)
                .positiveText(R.string.ok_text)
                .negativeText(R.string.premium_subscription_required_alert_learn_more)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Free trial alert: tapped \"OK\"");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Free trial alert: tapped \"What's premium?\"");
                        RouteMaster.startActivity(context, RouteMaster.ACTIVITY_PREMIUM, new PremiumActivityBundle());
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Only a positive callback is set, which opens the premium screen and dismisses the dialog;
     * the cancel button has no handler and just closes it.
     */
    public static MaterialDialog makeDropboxUnavailableDialog(final Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.premium_subscription_required_alert_dropbox_backup_title)
                .content(R.string.premium_subscription_required_alert_dropbox_backup_body)
                .positiveText(R.string.premium_subscription_required_alert_learn_more)
                .negativeText(R.string.cancel_title)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        RouteMaster.startActivity(context, RouteMaster.ACTIVITY_PREMIUM, new PremiumActivityBundle());
                        dialog.dismiss();
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Confirmation for turning on the backup feature; the caller's callback decides what Continue
     * and Cancel do.
     */
    public static MaterialDialog makeDropboxEnableDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dropbox_backup_feature_title)
                .content(R.string.dropbox_backup_confirmation_alert_body)
                .positiveText(R.string.continue_title)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * The hours value is formatted into the title. The "appeared" event is recorded at build time,
     * and the two buttons record separate events, with learn more also opening the premium screen.
     */
    public static MaterialDialog makeTrialExpiringAlert(final Context context, int hours) {
        AnalyticsHelper.getInstance().track("Trial expiring soon alert appeared");

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(String.format(context.getString(R.string.premium_subscription_free_trial_expiring_alert_title), hours))
                .content(R.string.premium_subscription_free_trial_expiration_alert_body)
                .positiveText(R.string.premium_subscription_required_alert_learn_more)
                .negativeText(R.string.no_thanks_text)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Trial expiring soon alert: tapped \"What's premium?\"");
                        RouteMaster.startActivity(context, RouteMaster.ACTIVITY_PREMIUM, new PremiumActivityBundle());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Trial expiring soon alert: tapped \"No thanks\"");
                    }
                })
                .build();

        return dialog;
    }

    /**
     * Same buttons and routing as makeTrialExpiringAlert, but with a fixed title and this dialog's
     * own analytics event names.
     */
    public static MaterialDialog makeTrialExpiredAlert(final Context context) {
        AnalyticsHelper.getInstance().track("Trial expired alert appeared");

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.premium_subscription_free_trial_expired_alert_title)
                .content(R.string.premium_subscription_free_trial_expiration_alert_body)
                .positiveText(R.string.premium_subscription_required_alert_learn_more)
                .negativeText(R.string.no_thanks_text)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Trial expired alert: tapped \"What's premium?\"");
                        RouteMaster.startActivity(context, RouteMaster.ACTIVITY_PREMIUM, new PremiumActivityBundle());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        AnalyticsHelper.getInstance().track("Trial expired alert: tapped \"No thanks\"");
                    }
                })
                .build();

        return dialog;
    }

    /**
     * progress(true, 0) shows an indeterminate spinner, and cancelable(false) blocks closing it
     * with back or an outside tap. The caller must dismiss it when the work ends.
     */
    public static MaterialDialog makeLoadingPrompt(final Context context, String msg) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(msg)
                .progress(true, 0)
                .cancelable(false)
                .build();
        return dialog;
    }

    /**
     * Two-option single-choice list; the caller's callback receives the chosen index, 0 for wifi
     * only and 1 for wifi and cellular. This method reads the preference but does not write it.
     */
    public static MaterialDialog makeHighResSettingDialog(final Context context, MaterialDialog.ListCallbackSingleChoice callback) {
        String[] options = {
                context.getString(R.string.full_res_uploads_option_wifi_only),
                context.getString(R.string.full_res_uploads_option_wifi_and_cellular)
        };

        // When the preference has never been set the default is true, so a fresh install
        // preselects index 0, wifi only.
        boolean highresUploadsWifiOnlyEnabled = SharedPreferenceManager.getBooleanValue(context, "highres-upload-wifi-only", true);
        int defaultIndex = (highresUploadsWifiOnlyEnabled) ? 0 : 1;

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.full_res_uploads_option_title))
                .items(options)
                .itemsCallbackSingleChoice(defaultIndex, callback)
                .negativeText(R.string.cancel_title)
                .build();

        return dialog;
    }

    /**
     * autoDismiss(false) means no button tap closes the dialog, so the callback must dismiss it
     * itself. The negative button is added only when cancelable is true, so a non-cancelable
     * upgrade dialog offers just the positive action and ignores back and outside taps.
     */
    public static MaterialDialog makeUpgradeDialog(final Context context, String title, String msg, String positiveText, String negativeText, boolean cancelable, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText(positiveText)
                .callback(callback)
                .autoDismiss(false)
                .cancelable(cancelable);

        if (cancelable) {
            builder.negativeText(negativeText);
        }

        MaterialDialog dialog = builder.build();

        return dialog;
    }

    /**
     * The user's name is formatted into the title, and the dialog has no body text.
     */
    public static MaterialDialog makeRemoveFamilyMemberDialog(final Context context, String userName, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(String.format(context.getString(R.string.remove_group_member_dialog_title), userName))
                .positiveText(R.string.yes_text)
                .negativeText(R.string.no_button_text)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Title-only confirmation whose positive Decline and negative Cancel taps go to the caller's
     * callback.
     */
    public static MaterialDialog makeDeclineInviteDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.authenticate_decline_invite_confirmation_title))
                .positiveText(context.getString(R.string.decline_text))
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Index 0 lists the original size and index 1 the medium size, each formatted by
     * readableFileSize; index 0 is preselected, and the int sizes widen to long for that call.
     */
    public static MaterialDialog makeSaveImageDialogWithOptions(final Context context, int originalFileSize, int mediumFileSize, MaterialDialog.ListCallbackSingleChoice callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.save_timeline_photo_dialog_title_android)
                .items(
                        String.format(context.getString(R.string.save_photo_quality_option_original), readableFileSize(originalFileSize)),
                        String.format(context.getString(R.string.save_photo_quality_option_medium), readableFileSize(mediumFileSize))
                )
                .positiveText(R.string.save_timeline_media_dialog_confirm_button)
                .negativeText(R.string.cancel_title)
                .itemsCallbackSingleChoice(0, callback)
                .build();

        return dialog;
    }

    /**
     * Picks the largest power-of-1024 unit that fits and joins number and unit with no space.
     * Sizes in bytes and kb show whole numbers, while mb and larger keep one decimal.
     */
    public static String readableFileSize(long size) {
        // Zero or negative sizes return "0" with no unit, before the logarithm below, which is
        // undefined for these values.
        if (size <= 0) return "0";
        final String[] units = new String[]{"bytes", "kb", "mb", "gb", "tb"};
        // Truncates log base 1024 of the size to pick the unit: 500 gives 0.897, so group 0
        // (bytes), and 1536 gives 1.058, so group 1 (kb).
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Worked examples: 500 becomes "500bytes"; 1536 / 1024 = 1.5 is rounded by the
        // whole-number pattern to "2kb"; 5,500,000 / 1,048,576 = 5.245 becomes "5.2mb" with the
        // one-decimal pattern.
        return digitGroups > 1 ? new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + units[digitGroups] : new DecimalFormat("#,##0").format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    // Used when there is only one resolution available for download
    public static MaterialDialog makeSaveImageDialogWithoutOptions(final Context context, @StringRes int contentResId, int fileSize, MaterialDialog.ListCallbackSingleChoice callback) {
        // Lists only the medium-size option, preselected at index 0, below the caller's content
        // resource, so the callback always receives index 0.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.save_timeline_photo_dialog_title_android)
                .content(contentResId)
                .items(String.format(context.getString(R.string.save_photo_quality_option_medium), readableFileSize(fileSize)))
                .positiveText(R.string.save_timeline_media_dialog_confirm_button)
                .negativeText(R.string.cancel_title)
                .itemsCallbackSingleChoice(0, callback)
                .build();

        return dialog;
    }

    /**
     * Message-only save confirmation; the caller's callback handles both buttons.
     */
    public static MaterialDialog makeSaveVideoDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(R.string.save_timeline_video_dialog_title_android)
                .positiveText(R.string.save_timeline_media_dialog_confirm_button)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Yes and no labels come from resources, and the caller's callback decides what each one does.
     */
    public static MaterialDialog makeCrashDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(R.string.crash_help_dialog_body)
                .positiveText(R.string.crash_help_dialog_option_yes)
                .negativeText(R.string.crash_help_dialog_option_no)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Discard confirmation in which the positive button discards and the negative cancels, both
     * handled by the caller.
     */
    public static MaterialDialog makeCancelPostDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(R.string.composer_discard_post_dialog_title)
                .positiveText(R.string.composer_discard_post_dialog_confirm_button)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Uses the input_dialog layout as a custom view inside a scroll view, then fills its EditText.
     * Callbacks read the text back with findViewById(INPUT_ID) on getCustomView().
     */
    public static MaterialDialog makeTextInputDialog(final Context context, String currentText, String inputHint, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.input_dialog, true)
                .positiveText(R.string.ok_text)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        // The dialog must be built before this lookup, since getCustomView() returns the view
        // inflated by build().
        EditText editInput = (EditText) dialog.getCustomView().findViewById(INPUT_ID);
        editInput.setText(currentText);
        editInput.setHint(inputHint);

        return dialog;
    }

    /**
     * Uses the library's built-in input field instead of a custom layout. Hint, prefill and
     * allowEmpty are passed to input(...), and the entered text reaches the InputCallback.
     */
    public static MaterialDialog makeTextInputDialog(final Context context, String title, String positiveText, String negativeText, String hint, String prefill, boolean allowEmpty, int inputType, MaterialDialog.InputCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .inputType(inputType)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .input(hint, prefill, allowEmpty, callback)
                .build();

        return dialog;
    }

    /**
     * Single OK button; the callback receives the positive tap.
     */
    public static MaterialDialog makeConfirmationDialog(final Context context, String message, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.ok_text)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Three buttons map to one callback: positive to retry, neutral to reset password, negative to
     * cancel.
     */
    public static MaterialDialog makeDeleteAccountFailureDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.login_error_incorrect_password)
                .positiveText(R.string.retry_title)
                .neutralText(R.string.reset_password_title_text)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Takes resource ids rather than strings; OK has no callback and just closes the dialog.
     */
    public static MaterialDialog makeNotificationDialog(Context context, @StringRes int titleId, @StringRes int messageId) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(titleId)
                .content(messageId)
                .positiveText(R.string.ok_text)
                .build();

        return dialog;
    }

    /**
     * Two inputs in order, an email field and a current-password field, each with a validator that
     * returns an error string or null when the input is acceptable. The collected values go to
     * callback through inputs(...).
     */
    public static MaterialDialog makeChangeEmailDialog(final Context context, MultiInputMaterialDialogBuilder.InputsCallback callback) {
        MaterialDialog dialog = new MultiInputMaterialDialogBuilder(context)
                .addInput("", context.getString(R.string.change_email_textfield_placeholder), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new MultiInputMaterialDialogBuilder.InputValidator() {
                    @Override
                    public CharSequence validate(CharSequence input) {
                        if (TextUtils.isEmpty(input) || !Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                            return context.getString(R.string.invalid_email_error);
                        } else {
                            return null;
                        }
                    }
                })
                .addInput("", context.getString(R.string.current_password_input_text), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, new MultiInputMaterialDialogBuilder.InputValidator() {
                    @Override
                    public CharSequence validate(CharSequence input) {
                        // The password is checked only for being non-empty; an empty field gets
                        // the incorrect-password message as its error.
                        if (TextUtils.isEmpty(input)) {
                            return context.getString(R.string.login_error_incorrect_password);
                        } else {
                            return null;
                        }
                    }
                })
                .inputs(callback)
                .title(R.string.change_email_title)
                .positiveText(R.string.done)
                .negativeText(R.string.cancel_title)
                .build();

        return dialog;
    }

    /**
     * Confirmation for turning off the backup feature; the caller's callback handles Disable and
     * Cancel.
     */
    public static MaterialDialog makeDropboxDisableDialog(final Context context, MaterialDialog.ButtonCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dropbox_backup_feature_disable_confirmation_alert_title)
                .content(R.string.dropbox_backup_feature_disable_alert_body)
                .positiveText(R.string.disable_text)
                .negativeText(R.string.cancel_title)
                .callback(callback)
                .build();

        return dialog;
    }

    /**
     * Same two fields and validators as the first overload. Here errorStateText is passed as the
     * email field's first argument, where that overload passes "", and the errorEmail and
     * errorPassword resource ids are given to the matching inputs.
     */
    public static MaterialDialog makeChangeEmailDialog(final Context context, @StringRes int errorEmail, @StringRes int errorPassword, String errorStateText, MultiInputMaterialDialogBuilder.InputsCallback callback) {
        MaterialDialog dialog = new MultiInputMaterialDialogBuilder(context)
                .addInput(errorStateText, context.getString(R.string.change_email_textfield_placeholder), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, errorEmail, new MultiInputMaterialDialogBuilder.InputValidator() {
                    @Override
                    public CharSequence validate(CharSequence input) {
                        if (TextUtils.isEmpty(input) || !Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                            return context.getString(R.string.invalid_email_error);
                        } else {
                            return null;
                        }
                    }
                })
                .addInput("", context.getString(R.string.current_password_input_text), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, errorPassword, new MultiInputMaterialDialogBuilder.InputValidator() {
                    @Override
                    public CharSequence validate(CharSequence input) {
                        if (TextUtils.isEmpty(input)) {
                            return context.getString(R.string.login_error_incorrect_password);
                        } else {
                            return null;
                        }
                    }
                })
                .inputs(callback)
                .title(R.string.change_email_title)
                .positiveText(R.string.done)
                .negativeText(R.string.cancel_title)
                .build();

        return dialog;
    }
}
