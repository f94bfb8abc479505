/*
 * Manages a contextual action bar shown inside an activity. The setters record the popup theme,
 * close icon, positive icon and label, and background, and apply them at once if the bar already
 * exists. show attaches the bar by inflating a ViewStub found under the attacher id, or by reusing
 * a bar inflated earlier, then re-applies the stored settings and wires both buttons. The Callback
 * decides whether cancelling hides the bar, and isActive reports the visibility last applied.
 */
package com.galtaren.webapp.ui.view;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;

public class ContextualToolbar {

    private AppCompatActivity mContext;
    private Callback mCallback;
    @DrawableRes
    private int mNegativeDrawable;
    @DrawableRes
    private int mPositiveDrawable;
    @StringRes
    private int mPositiveString;
    @StyleRes
    private int mPopupTheme;
    private int mBackgroundColor;
    private Toolbar mToolbar;
    private Toolbar mCabToolbar;
    private TextView mCabToolbarPositiveOption;
    private boolean mActive;
    /**
     * Looked up in the activity on every show. On the first show it must name a ViewStub.
     */
    private int mAttacherId;

    public ContextualToolbar(AppCompatActivity context, Toolbar toolbar, int attacherId) {
        mContext = context;
        mToolbar = toolbar;
        mAttacherId = attacherId;
    }

    public ContextualToolbar setPopupMenuTheme(@StyleRes int themeRes) {
        mPopupTheme = themeRes;
        if (mCabToolbar != null) mCabToolbar.setPopupTheme(themeRes);

        return this;
    }

    public ContextualToolbar setCloseDrawableRes(@DrawableRes int negativeDrawableRes) {
        mNegativeDrawable = negativeDrawableRes;
        if (mCabToolbar != null) mCabToolbar.setNavigationIcon(mNegativeDrawable);

        return this;
    }

    public ContextualToolbar setPositiveDrawableRes(@DrawableRes int positiveDrawableRes) {
        mPositiveDrawable = positiveDrawableRes;
        if (mCabToolbarPositiveOption != null) {
            mCabToolbarPositiveOption.setCompoundDrawablesWithIntrinsicBounds(mPositiveDrawable, 0, 0, 0);
            mCabToolbarPositiveOption.setCompoundDrawablePadding((int) mContext.getResources().getDimension(R.dimen.minor));
        }

        return this;
    }

    /**
     * The argument goes through getColor, so it must be a colour resource id rather than a packed
     * colour value.
     */
    public ContextualToolbar setBackgroundColor(int color) {
        mBackgroundColor = color;
        if (mCabToolbar != null) mCabToolbar.setBackgroundColor(mContext.getResources().getColor(mBackgroundColor));

        return this;
    }

    public ContextualToolbar setBackgroundColorRes(@ColorRes int colorRes) {
        mBackgroundColor = colorRes;
        // setBackgroundColor resolves the resource itself
        if (mCabToolbar != null) setBackgroundColor(colorRes);

        return this;
    }

    public ContextualToolbar setPositiveStringRes(@StringRes int positiveStringRes) {
        mPositiveString = positiveStringRes;
        if (mCabToolbarPositiveOption != null) mCabToolbarPositiveOption.setText(mPositiveString);

        return this;
    }

    private boolean attach() {
        boolean result = false;

        // Inflating replaces the stub with a layout whose id is contextual_toolbar. Later calls to
        // show find no ViewStub here, take the else branch and look up that layout by that id.
        View attacher = mContext.findViewById(mAttacherId);
        if (attacher instanceof ViewStub) {
            ViewStub stub = (ViewStub) attacher;
            stub.setLayoutResource(R.layout.contextual_toolbar);
            stub.setInflatedId(R.id.contextual_toolbar);
            LinearLayout toolbarLayout = (LinearLayout) stub.inflate();

            mCabToolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
            mCabToolbarPositiveOption = (TextView) mCabToolbar.findViewById(R.id.button_positive);
        } else {
            if (mContext.findViewById(R.id.contextual_toolbar) != null) {
                LinearLayout toolbarLayout = (LinearLayout) mContext.findViewById(R.id.contextual_toolbar);

                mCabToolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
                mCabToolbarPositiveOption = (TextView) mCabToolbar.findViewById(R.id.button_positive);
            } else {
                // Thrown when neither the stub nor an earlier inflated bar is in this activity's
                // view tree.
                throw new IllegalStateException("ContextualToolbar was unable to attach to your Activity, attacher stub doesn't exist.");
            }
        }


        if (mCabToolbar != null) {

            // Settings made before the bar existed were only stored. Zero means a setting was
            // never made, so it is skipped; the background is applied unconditionally.
            if (mPopupTheme != 0)
                mCabToolbar.setPopupTheme(mPopupTheme);

            if (mNegativeDrawable != 0)
                setCloseDrawableRes(mNegativeDrawable);

            if (mPositiveDrawable != 0)
                setPositiveDrawableRes(mPositiveDrawable);

            if (mPositiveString != 0)
                setPositiveStringRes(mPositiveString);

            setBackgroundColor(mBackgroundColor);

            mCabToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            // Accepting only notifies the callback. Its return value is not used, and the bar
            // stays visible.
            mCabToolbarPositiveOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onCabAccept();
                    }
                }
            });

            result = true;
        }

        return result;
    }

    /**
     * Replaces the activity used for view lookups and resources. The next show searches this
     * activity for the attacher.
     */
    public void setContext(AppCompatActivity context) {
        this.mContext = context;
    }

    public boolean isActive() {
        return mActive;
    }

    public ContextualToolbar show(Callback callback) {
        mCallback = callback;
        // Each call repeats the whole attach, so settings and listeners are re-applied every time
        // the bar is shown.
        invalidateVisibility(attach());

        return this;
    }

    public void hide() {
        // The bar stays visible only when a callback exists and onCabCancel returns false. With no
        // callback, or when it returns true, the bar is hidden. The navigation icon's click also
        // lands here.
        invalidateVisibility(mCallback != null && !mCallback.onCabCancel());
    }

    private void invalidateVisibility(boolean showCab) {
        // Until an attach has found the bar, visibility and mActive are left unchanged.
        if (mCabToolbar != null) {
            mCabToolbar.setVisibility(showCab ? View.VISIBLE : View.GONE);
            mActive = showCab;
        }
    }

    public interface Callback {

        boolean onCabAccept();

        boolean onCabCancel();
    }
}
