/*
 * Shows a family's members in a list and lets the current user remove another member or leave.
 * getView fills a row from the member at its position, labels the creator as admin, and sets the
 * remove button's drawable level from two facts: whether the current user is the creator, and
 * whether the row is their own. On a click, the row's ViewHolder reads that level back. It then
 * reports a failure or a leave request to the host activity, or it confirms with a dialog and
 * calls the API to remove the member. A successful removal drops the member from the shared list.
 */
package com.galtaren.webapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.AvatarView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.Properties;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamilyMemberArrayAdapter extends ArrayAdapter<User> {
    private Context mContext;
    /**
     * These are drawable levels for the remove button. getView sets them, and removeFamilyMember
     * compares against the literal 1, which is the DISABLED value.
     */
    private static final int ENABLED = 0;
    private static final int DISABLED = 1;

    private GaltarenApiClient galtarenApiClient;
    private LayoutInflater inflater;

    private OnRemoveFamilyMember removeMember;

    /**
     * This is the same list handed to ArrayAdapter. getCount and getItem read it directly, and a
     * successful removal mutates it before notifyDataSetChanged.
     */
    private final ArrayList<User> mFamilyMembers;
    /**
     * Rows whose member id matches this creator id get the admin label. Only the creator sees the
     * remove button enabled on other members' rows.
     */
    private String mCreatorId;
    private String mUserId;
    private String mFamilyId;
    private Activity mActivity;

    /**
     * The host activity implements this callback. The int it receives is RESULT_FAIL or
     * RESULT_LEAVE, despite the parameter's name.
     */
    public interface OnRemoveFamilyMember {
        public static final int RESULT_FAIL = 0;
        public static final int RESULT_LEAVE = 2;
        void onRemoveFamilyMember(int resultFail);
    }

    public FamilyMemberArrayAdapter(Context context,
                                    int resource,
                                    ArrayList<User> familyMembers,
                                    String familyId,
                                    String creatorId,
                                    String userId) {
        super(context, resource, familyMembers);
        // The context must be an Activity that also implements OnRemoveFamilyMember, or the casts
        // here and below throw ClassCastException.
        mActivity = (Activity) context;
        mContext = context;
        mFamilyMembers = familyMembers;
        mFamilyId = familyId;
        mCreatorId = creatorId;
        mUserId = userId;

        galtarenApiClient = GaltarenApiClient.getInstance();
        inflater = mActivity.getLayoutInflater();

        removeMember = (OnRemoveFamilyMember) mActivity;
    }

    @Override
    public int getCount() {
        return mFamilyMembers.size();
    }

    @Override
    public User getItem(int position) {
        return mFamilyMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holds one row's views plus the position that row currently shows. The click handler uses
     * that position to pick the member.
     */
    class ViewHolder {
        @InjectView(R.id.divider) View divider;
        @InjectView(R.id.text_family_member_name) TextView name;
        @InjectView(R.id.text_family_member_role) TextView role;
        @InjectView(R.id.text_family_member_email) TextView email;
        @InjectView(R.id.avatar) AvatarView avatar;
        @InjectView(R.id.button_family_member_remove) ImageView buttonRemoveFamilyMember;
        int mPosition;

        public ViewHolder(View view, int position) {
            ButterKnife.inject(this, view);
            mPosition = position;
        }

        @OnClick(R.id.button_family_member_remove) public void removeFamilyMember() {
            // Image level DISABLED marks a member the current user may not remove
            if (buttonRemoveFamilyMember.getDrawable().getLevel() == 1) {
                // Example: a non-creator tapping another member's row gets RESULT_FAIL, and no
                // dialog is shown.
                if (!mUserId.equals(mCreatorId)) {
                    removeMember.onRemoveFamilyMember(OnRemoveFamilyMember.RESULT_FAIL);
                }
            } else {
                // Tapping one's own row asks the activity to handle leaving, instead of calling
                // the remove API here.
                if (mUserId.equals(mFamilyMembers.get(mPosition).id)) {
                    removeMember.onRemoveFamilyMember(OnRemoveFamilyMember.RESULT_LEAVE);
                } else {
                    // The member is captured now, so the dialog and the API callback act on this
                    // user even if the row is later rebound to another position.
                    final User m = mFamilyMembers.get(mPosition);
                    MaterialDialog.ButtonCallback button = new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            galtarenApiClient.removeFamilyMember(mFamilyId, m.id, new Callback<Family>() {
                                @Override
                                public void success(Family family, Response response) {
                                    AnalyticsHelper.getInstance().track("Kick a Member",
                                            new Properties().putValue("kicker", mUserId)
                                                    .putValue("family", family.id)
                                                    .putValue("member", m.id));
                                    // The member is removed by the captured object rather than by
                                    // mPosition, so the right member goes even if positions
                                    // shifted while the request ran.
                                    mFamilyMembers.remove(m);
                                    notifyDataSetChanged();

                                    GaltarenClient.getInstance(mContext).kickFamilyMember(m);
                                    Crouton.makeText(mActivity, R.string.group_member_removed_title, Style.INFO).show();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the list is left unchanged and only an alert is
                                    // shown.
                                    Crouton.makeText(mActivity, R.string.remove_member_general_error, Style.ALERT).show();
                                }
                            });

                        }

                    };
                    // The API call runs only from the dialog's positive button. No other button
                    // triggers the removal.
                    MaterialDialog dialog = DialogHelper.makeRemoveFamilyMemberDialog(mContext, m.name, button);
                    dialog.show();
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and tagged with its holder. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_family_member, null);
            viewHolder = new ViewHolder(convertView, position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled holder must take the new position, or a click would act on the member
            // this view showed before.
            viewHolder.mPosition = position;
        }

        // The reset comes first because the role text and the hidden divider are set only
        // conditionally below. Without it they would carry over from the row's previous member.
        resetViews(viewHolder);
        if (position == 0) viewHolder.divider.setVisibility(View.GONE);

        viewHolder.name.setText(mFamilyMembers.get(position).name);
        viewHolder.email.setText(mFamilyMembers.get(position).email);
        if(mFamilyMembers.get(position).id.equals(mCreatorId)) {
            viewHolder.role.setText(mContext.getString(R.string.admin_text_label));
        }

        // When there is no avatar image, the avatar view gets the member's name and email instead.
        if(mFamilyMembers.get(position).getAvatar()!=null) {
            viewHolder.avatar.setImage(mContext, mFamilyMembers.get(position).getAvatar());
        } else {
            viewHolder.avatar.setName(mContext,mFamilyMembers.get(position).name, mFamilyMembers.get(position).email );
        }

        // Worked cases: a non-creator gets DISABLED on other members' rows and ENABLED on their
        // own row. The creator gets ENABLED on every row, including their own. The button is made
        // visible in both branches.
        if (!mUserId.equals(mCreatorId) && !mUserId.equals(mFamilyMembers.get(position).id)) {
            viewHolder.buttonRemoveFamilyMember.setVisibility(View.VISIBLE);
            viewHolder.buttonRemoveFamilyMember.setImageLevel(DISABLED);
        } else {
            viewHolder.buttonRemoveFamilyMember.setVisibility(View.VISIBLE);
            viewHolder.buttonRemoveFamilyMember.setImageLevel(ENABLED);

        }

        return convertView;
    }

    /**
     * Restores the defaults that getView builds on: divider shown, button hidden, texts empty and
     * avatar cleared.
     */
    private void resetViews(ViewHolder viewHolder) {
        viewHolder.divider.setVisibility(View.VISIBLE);
        viewHolder.buttonRemoveFamilyMember.setVisibility(View.GONE);
        viewHolder.role.setText("");
        viewHolder.name.setText("");
        viewHolder.email.setText("");
        viewHolder.avatar.resetAvatarView();
    }
}
