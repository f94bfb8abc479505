/*
 * Shows one family member's name beside an AvatarView. The setMemberDetails overloads choose what
 * the avatar shows: a loaded image, a placeholder built from the name, the grey prompt drawable,
 * or a member count. Each public method sets the name first and then passes the avatar choice to
 * one private helper.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;

public class FamilyMemberView extends LinearLayout {

    private Context mContext;

    private AvatarView mViewAvatar;
    private TextView mTextName;

    public FamilyMemberView(Context context) {
        this(context, null);
    }

    public FamilyMemberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so the layout is inflated and the two child views are
     * bound exactly once.
     */
    public FamilyMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.family_member_view, this, true);

        mContext = context;

        mViewAvatar = (AvatarView) findViewById(R.id.view_member_avatar);
        mTextName = (TextView) findViewById(R.id.text_member_name);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one falls back to the name
     * placeholder.
     */
    public void setMemberDetails(String name, String avatarUri) {
        setMemberName(name);
        if (!TextUtils.isEmpty(avatarUri)) {
            setMemberAvatar(avatarUri);
        } else {
            setMemberAvatarPlaceholder(name);
        }
    }

    /**
     * Uses the fixed grey prompt drawable in place of any avatar built from the name.
     */
    public void setMemberDetailsWithPlaceholder(String name) {
        setMemberName(name);
        setMemberAvatar(R.drawable.ic_avatar_prompt_placeholder_grey);
    }

    private void setMemberAvatar(@DrawableRes int resId) {
        mViewAvatar.setImage(mContext, resId);
    }

    public void setMemberDetails(String name) {
        setMemberName(name);
        setMemberAvatarPlaceholder(name);
    }

    /**
     * The avatar is drawn from the count rather than from an image or the name.
     */
    public void setMemberDetails(String name, int numMembers) {
        setMemberName(name);
        setMemberAvatarCounter(numMembers);
    }

    //-------------------------------------------------
    // PRIVATE HELPER METHODS
    //-------------------------------------------------

    private void setMemberName(String name) {
        mTextName.setText(name);
    }

    private void setMemberAvatar(String avatarUri) {
        mViewAvatar.setImage(mContext, avatarUri);

    }

    private void setMemberAvatarPlaceholder(String name) {
        // No avatar image: show a placeholder avatar built from the name
        mViewAvatar.setName(mContext, name, name);
    }

    private void setMemberAvatarCounter(int numMembers) {
        mViewAvatar.setName(mContext, numMembers);
    }

}
