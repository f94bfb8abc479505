/*
 * Shows one family's settings: its name, its members as list rows, and rename, invite,
 * reset-invite and leave actions. onCreate reads the family id from the launch bundle, loads that
 * family from the API client and fills the views; push events on the bus merge server changes into
 * the same Family object and rebuild the list. Renaming and resetting the invite link run only
 * when the current user's id equals the family's creator. Rename and leave report back to the
 * caller through setResult with codes 201 and 200 plus id extras.
 */
package com.galtaren.webapp.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.galtaren.webapp.R;
import com.galtaren.webapp.adapter.FamilyMemberArrayAdapter;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.routing.bundles.GroupSettingsActivityBundle;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.ActionBarListActivity;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkCroutonHandler;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.ShareHelper;
import com.galtaren.webapp.util.SharedPreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The member adapter calls back into onRemoveFamilyMember; the list view and setListAdapter come
 * from ActionBarListActivity.
 */
public class GroupSettingsActivity extends ActionBarListActivity implements FamilyMemberArrayAdapter.OnRemoveFamilyMember {

    /**
     * Both hold this activity; handlers and dialog callbacks use mContext for resources, dialogs
     * and the adapter.
     */
    private Context mContext;
    private Activity activity;


    private GaltarenClient galtaren;
    private NetworkCroutonHandler networkCroutonHandler;
    private FamilyMemberArrayAdapter adapter;

    /**
     * The single Family instance that every handler reads and mutates; it stays null until setUser
     * runs, so events and clicks depend on the launch bundle having been present.
     */
    private Family mFamily;
    private String familyId;

    @InjectView(R.id.etoolbar) ExtendedToolbar mExtendedToolbar;
    @InjectView(R.id.text_button_reset_invite) TextView resetInviteView;
    @InjectView(R.id.text_button_leave_group) TextView leaveFamilyView;
    @InjectView(R.id.text_button_group_invite) TextView groupInviteView;
    @InjectView(R.id.text_family_name) TextView familyNameView;
    @InjectView(R.id.crouton_container) LinearLayout croutonContainer;

    @InjectView(R.id.edit_family_name_container) View editFamilyNameView;

    /**
     * Set by a completed rename and cleared on every resume; it decides whether Up keeps the
     * rename result or replaces it with RESULT_CANCELED.
     */
    private boolean hasNameChanged;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // With a rename since the latest resume, the 201 result set in the rename callback
                // is kept; otherwise the caller receives RESULT_CANCELED.
                if(hasNameChanged){
                    finish();
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }
        // Returns true for every item, so no selection falls through to default menu handling.
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_settings);
        mContext = this;
        activity = this;
        // Header and footer are added before any adapter is set, which ListView required on older
        // platform levels; updateUi sets the adapter later, inside setUser.
        RelativeLayout twoLines = (RelativeLayout) getLayoutInflater().inflate(R.layout.group_settings_list_heaer, null);
        LinearLayout threeLines = (LinearLayout) getLayoutInflater().inflate(R.layout.group_settings_list_footer, null);
        getListView().addHeaderView(twoLines);
        getListView().addFooterView(threeLines);
        getListView().setFooterDividersEnabled(false);

        // Injection follows setContentView so the required views can be found, and precedes the
        // uses of mExtendedToolbar and croutonContainer below.
        ButterKnife.inject(this);

        // From API 21 the recents entry gets the launcher icon, a fixed label and white as its
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("Kinfold", bm, Color.parseColor("#ffffff"));
            setTaskDescription(taskDescription);
            bm.recycle();
        }

        setSupportActionBar(mExtendedToolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        galtaren = GaltarenClient.getInstance(this);
        networkCroutonHandler = new NetworkCroutonHandler(this,croutonContainer);

        // Without extras the family is never loaded and mFamily stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            GroupSettingsActivityBundle data = (GroupSettingsActivityBundle) extras.getParcelable("bundle");
            familyId = data.getFamilyId();
            setUser();
        }
    }

    @Override public void onPause(){
        // Undoes what onResume registered, so no banner or push event reaches the screen while it
        // is paused.
        networkCroutonHandler.cancelAllCroutons();
        networkCroutonHandler.unregisterEventBus();
        EventBusHelper.PUSHER_BUS.unregister(this);
        super.onPause();
    }

    @Override public void onResume() {
        networkCroutonHandler.registerEventBus();
        networkCroutonHandler.forceCheck();
        EventBusHelper.PUSHER_BUS.register(this);
        hasNameChanged = false;
        super.onResume();
    }
    /**
     * Parses the pushed JSON as a Family and merges it only when its id matches the shown family;
     * the list is rebuilt in either case.
     */
    public void onEventMainThread(EventBusHelper.PusherFamilyUpdateEvent event) {
        String data = event.data;
        Gson gson = new Gson();
        Family updatedFamily = gson.fromJson(data, Family.class);
        if( mFamily.id.equals(updatedFamily.id) ){
            mFamily.merge(updatedFamily);
        }
        updateUi();
    }

    /**
     * The payload is one member's User JSON: the member with its id takes the new values, then
     * the list is rebuilt.
     */
    public void onEventMainThread(EventBusHelper.PusherFamilyMemberEvent event) {
        String data = event.data;
        Gson gson = new Gson();
        User updatedUser = gson.fromJson(data, User.class);
        // Every member whose id matches is merged, so duplicate entries all receive the update.
        for (User member : mFamily.members) {
            if (member.id.equals(updatedUser.id)) {
                member.merge(updatedUser);
            }
        }
        updateUi();
    }

    @OnClick(R.id.edit_family_name_container) public void onClickEditFamilyName(){
        AnalyticsHelper.getInstance().track("Edit family name");
        // Non-creators get an alert banner and no dialog.
        if(!isAdmin()) {
            makeCrouton(R.string.change_group_name_error_non_group_creator,Style.ALERT);
        }else {
            MaterialDialog.ButtonCallback buttonCallback = new MaterialDialog.ButtonCallback() {
                @Override public void onPositive(MaterialDialog dialog) {
                    EditText editInput = (EditText) dialog.getCustomView().findViewById(R.id.edit_input);
                    // isEmpty checks length only, so a name made of spaces is accepted; an empty
                    // field gets an inline error and no update.
                    if (editInput.getText().toString().isEmpty()) {
                        editInput.setError(getString(R.string.group_name_input_empty_error));
                    } else {
                        Dialog loadingDialog = DialogHelper.makeLoadingPrompt(
                            mContext, getString(R.string.save_timeline_media_progress_dialog_title));
                        loadingDialog.show();

                        String newName = editInput.getText().toString();
                        dialog.dismiss();
                        //Api call to change Name
                        mFamily.name = newName;
                        galtaren.updateFamily(mFamily);

                        familyNameView.setText(mFamily.name);
                        hasNameChanged = true;
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("family_id",mFamily.id);
                        resultIntent.putExtra("family_name",mFamily.name);
                        // Result 201 with the id and name extras lets the caller refresh its copy;
                        // Up keeps this result only while hasNameChanged is true.
                        setResult(201,resultIntent);
                        loadingDialog.dismiss();

                    }
                }
            };
            String inputHint = getString(R.string.group_name_hint);
            String inputValue = mFamily.name;
            MaterialDialog dialog = DialogHelper.makeTextInputDialog(this,inputValue,inputHint,buttonCallback);
            dialog.show();
        }
    }

    @OnClick(R.id.text_button_leave_group) public void onClickLeaveFamily(){
        MaterialDialog.ButtonCallback buttonCallback = new MaterialDialog.ButtonCallback() {
            @Override public void onPositive(MaterialDialog dialog) {
                Dialog loadingDialog = DialogHelper.makeLoadingPrompt(
                    mContext, getString(R.string.save_timeline_media_progress_dialog_title));
                loadingDialog.show();
                // The leave call, tracking and result happen in one step before the screen
                // finishes; the caller receives 200, a true left flag and the family id.
                galtaren.leaveFamily(mFamily);
                AnalyticsHelper.getInstance().track("Leave a family",
                    new Properties().putValue("family", mFamily.id).putValue("user",
                        galtaren.getCurrentUser().id));
                Intent resultIntent = new Intent();
                resultIntent.putExtra("family_member_has_left",true);
                resultIntent.putExtra("family_id",mFamily.id);
                setResult(200,resultIntent);
                dialog.dismiss();
                loadingDialog.dismiss();
                finish();
            }
        };
        MaterialDialog dialog = DialogHelper.makePrompt(this,getString(R.string.are_you_sure_dialog_title_text)
            ,getString(R.string.leave_group_confirmation_dialog_title),
            getString(R.string.yes_text),getString(R.string.no_button_text),buttonCallback);
        dialog.show();
    }

    @OnClick(R.id.text_button_group_invite) public void onClickGroupInvite() {
        showInviteDialog();
    }

    @OnClick(R.id.text_button_reset_invite) public void onClickResetInviteLink(){
        if(!isAdmin()) {
            makeCrouton(R.string.reset_invite_link_error_non_group_creator,Style.ALERT);
        }else {
            MaterialDialog.ButtonCallback buttonCallback = new MaterialDialog.ButtonCallback() {
                @Override public void onPositive(MaterialDialog dialog) {
                    // Resets the token asynchronously; the returned Family is not applied to
                    // mFamily, and the outcome appears only as a banner.
                    galtaren.resetFamilyInviteToken(
                        mFamily.id,
                        new retrofit.Callback<com.galtaren.webapp.api.galtaren.model.Family>() {
                            @Override
                            public void success(com.galtaren.webapp.api.galtaren.model.Family family,
                                Response response) {
                                makeCrouton(R.string.invite_link_reset_success_crouton,
                                    Style.CONFIRM);
                                AnalyticsHelper.getInstance().track("Reset invite link");
                            }

                            @Override public void failure(RetrofitError error) {
                                makeCrouton(R.string.reset_invite_link_error_title, Style.ALERT);
                            }
                        });
                }
            };
            MaterialDialog dialog =
                DialogHelper.makePrompt(this, getString(R.string.are_you_sure_dialog_title_text),
                    getString(R.string.reset_invite_link_prompt_body_text),
                    getString(R.string.reset_invite_link_prompt_confirm_button),
                    getString(R.string.cancel_title), buttonCallback);
            dialog.show();
        }
    }


    /**
     * Only greys the name and reset labels for non-creators; their click handlers still run and
     * check isAdmin themselves.
     */
    private void toggleAdminSettings(String userId) {
        if(!isAdmin()){
            greyText(familyNameView);
            greyText(resetInviteView);
        }
    }

    private void setUser() {
        // Loads the family from the client by the bundle's id, fills the views, and only then
        // greys the admin-only labels.
        mFamily = galtaren.getFamily(familyId);
        updateUi();
        toggleAdminSettings(galtaren.getCurrentUser().id);
    }

    private void updateUi(){
        familyNameView.setText(mFamily.name);
        // A new adapter is built on each call from the members, family id, creator and current
        // user id, so every refresh replaces the whole list.
        adapter = new FamilyMemberArrayAdapter(
            mContext,0, mFamily.members,mFamily.id, mFamily.creator, galtaren.getCurrentUser().id);
        this.setListAdapter(adapter);
    }

    private void greyText(TextView view){
        SpannableString text = new SpannableString(view.getText());
        // One span from 0 to the full length greys the whole label; a later setText with a plain
        // String drops it.
        text.setSpan(new ForegroundColorSpan(Color.GRAY), 0, text.length(), 0);
        view.setText(text);
    }

    private boolean isAdmin(){
        // Calls equals on the current user's id, so that id must be non-null; a null creator
        // simply yields false.
        return (galtaren.getCurrentUser().id.equals(mFamily.creator));
    }

    private void makeCrouton(int msg, Style style) {
        // Every banner text is logged at error level before it is shown inside croutonContainer.
        Log.e("GroupSettings", "Make Crouton :: " + getResources().getString(msg));
            Crouton.makeText(this, msg, style, croutonContainer).show(); // Make a banner
    }

    public  void showInviteDialog() {
        // Fetches the family again by id so its invite URL is preferred over the one on mFamily.
        com.galtaren.webapp.api.galtaren.model.Family family = galtaren.getFamily(mFamily.id);
        String baseUrl = "";
        // The stored flag defaults to 2; any value other than 0, 1 or 2 leaves baseUrl empty.
        int env = SharedPreferenceManager.getIntValue(mContext,"invites-environment-flag",2);
        switch (env) {
            case 0: baseUrl = "https://i.kinfold.example/j/"; break;
            case 1: baseUrl =  "https://dev.kinfold.example/i/j/"; break;
            case 2: baseUrl =  "https://dev.kinfold.example/i/j/"; break;
        }
        // Uses the fetched family's URL, falling back to mFamily's when the fetched one returns
        // null.
        String inviteUrl = (family.getInviteUrl(baseUrl)==null) ? mFamily.getInviteUrl(baseUrl) : family.getInviteUrl(baseUrl);
        // Below API 21 the link is shown in an in-app dialog; from 21 on, a share chooser sends a
        // subject with the family name, the message with the link on its own line, and a fixed BCC
        // address.
        if (Build.VERSION.SDK_INT < 21) {
            MaterialDialog inviteDialog = DialogHelper.makeFamilyInviteDialog(mContext, inviteUrl, mFamily.name);
            inviteDialog.show();
        } else {
            String subject = String.format(getString(R.string.invite_email_subject), family.name);
            String message = getString(R.string.share_by_sms_email_message) + "\n" + inviteUrl;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_BCC, new String[] {"invites@kinfold.example"});
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, mContext.getString(R.string.invite_share_intent_title));
            // The chooser passes through ShareHelper.getPackageIntent, and whatever intent it
            // returns is the one started.
            intent = ShareHelper.getPackageIntent(mContext, intent);
            startActivity(intent);
        }
        // Tracked after either branch.
        AnalyticsHelper.getInstance().track("Opened Invite Modal");
    }
    @Override public void onRemoveFamilyMember(int result) {
        // Result 0 shows the non-creator error, 2 opens the same leave confirmation as the footer
        // button, and any other value does nothing.
        if(result == 0){
            makeCrouton(R.string.remove_member_error_non_group_creator,Style.ALERT);
        }else if(result == 2){
            onClickLeaveFamily();
        }

    }
}
