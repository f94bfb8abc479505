/*
 * Shows one family as a row with its name, a check box and one avatar per member, and greys or
 * restores the avatars and name when the row is selected or deselected. setFamilyAvatars builds
 * the avatar row, and onClick keeps the check box and the avatars in step by calling toggleAvatars
 * with the box's state. The family id is held for the caller.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;

import java.util.ArrayList;

public class FamilyBarView extends LinearLayout implements View.OnClickListener {
    private LinearLayout mAvatarContainer;
    private CheckBox mCheckSelected;
    private TextView mFamilyNameView;
    private Context mContext;
    private ArrayList<User> family;
    private ColorMatrixColorFilter filter;

    private String familyId;

    /**
     * Delegates with null attributes so inflation and view binding happen in one place.
     */
    public FamilyBarView(Context context) {
        this(context, null);
    }

    public FamilyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.family_avatar_row, this, true);
        mContext = context;
        setOnClickListener(this);

        mAvatarContainer = (LinearLayout) findViewById(R.id.avatar_container);
        mFamilyNameView = (TextView) findViewById(R.id.text_family_name);
        mCheckSelected = (CheckBox) findViewById(R.id.check_selected);

        mCheckSelected.setOnClickListener(this);
        setOnClickListener(this);
        filter = greyColourFilter();
    }

    public void setFamilyName(String familyName) {
        mFamilyNameView.setText(familyName);
    }

    public void setFamilyNameColour(int colour) {
        mFamilyNameView.setTextColor(colour);
    }

    /**
     * Rebuilds the avatar row from scratch with one AvatarView per member, loaded from the avatar
     * URL when there is one and drawn from name and email otherwise. Only the first avatar gets a
     * 16 dp left margin; the last gets 16 dp on the right and the others 8 dp. For three members
     * the right margins are 8, 8 and 16, and a single member gets 16 dp on both sides.
     */
    public void setFamilyAvatars(ArrayList<User> familyMembers) {
        family = familyMembers;
        mAvatarContainer.removeAllViews();
        for (int i = 0; i < familyMembers.size(); i++) {
            User member = familyMembers.get(i);
            AvatarView av = new AvatarView(mContext, 40);

            if (member.getAvatar() != null) {
                av.setImage(mContext, member.getAvatar());
                // Keeping the URL lets toggleAvatars reload the image in grey or in colour later.
                av.setUrl(member.getAvatar());
            } else {
                av.setName(mContext, member.name, member.email);
            }
            int left = 0, bottom = 0, right = 0;
            if (i == 0) {
                left = GraphicsUtil.getDpAsPixels(mContext, 16);
            }

            if (i == familyMembers.size() - 1) {
                right = GraphicsUtil.getDpAsPixels(mContext, 16);
            } else {
                right = GraphicsUtil.getDpAsPixels(mContext, 8);
            }
            int top = GraphicsUtil.getDpAsPixels(mContext, 0);
            av.setMargins(mContext, left, top, right, bottom);
            mAvatarContainer.addView(av);

        }

    }

    /**
     * Avatars with a URL are reloaded grey when unchecked and in colour when checked; the others
     * switch their generated colour. The name's enabled state is set inside the loop, so with no
     * avatars it stays as it was.
     */
    public void toggleAvatars(boolean checked) {
        Log.i("AvatarToggle", String.valueOf(checked));
        for (int i = 0; i < mAvatarContainer.getChildCount(); i++) {
            AvatarView av = (AvatarView) mAvatarContainer.getChildAt(i);
            if (av.getAvatarUrl() != null) {

                if (!checked) {
                    av.setGreyImage(mContext, av.getAvatarUrl());
                } else {
                    av.setImage(mContext, av.getAvatarUrl());
                }

            } else {
                av.toggleDynamicColor(checked);
            }

            mFamilyNameView.setEnabled(checked);
        }
    }

    public CheckBox getCheckBox() {
        return mCheckSelected;
    }

    private ColorMatrixColorFilter greyColourFilter() {
        // Red, green and blue pass through unchanged while alpha is scaled to 0.4, so each pixel
        // keeps its colour at 40% opacity; the result is also stored in filter.
        ColorMatrix cm = new ColorMatrix(new float[] { 1, 0, 0, 0, 0,

                0, 1, 0, 0, 0,

                0, 0, 1, 0, 0,

                0, 0, 0, 0.4f, 0

        });

        filter = new ColorMatrixColorFilter(cm);
        return filter;
    }

    /**
     * Java picks the case by value, so a click on the check box reaches the check_selected case
     * even though default is written first. By then the box has already flipped itself, so its new
     * state is applied. Any other click, such as on the row, flips the box by hand and applies the
     * new state.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                if (!getCheckBox().isChecked()) {
                    getCheckBox().setChecked(true);
                    toggleAvatars(true);
                } else {
                    getCheckBox().setChecked(false);
                    toggleAvatars(false);

                }
                break;
            case R.id.check_selected:
                toggleAvatars(getCheckBox().isChecked());
                break;
        }
    }

    /**
     * Held for the caller; this view never reads it.
     */
    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyId() {
        return familyId;
    }
}
