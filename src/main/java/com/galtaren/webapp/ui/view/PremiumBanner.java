/*
 * A toolbar-style banner that shows a title and a subtitle describing a user's premium
 * subscription, and forwards taps to a listener. Construction inflates the layout and binds the
 * annotated fields with ButterKnife. Each setter and setSubscription stores text in mTitle and
 * mSubtitle and then calls setUIValues, which is the only place that writes those strings to the
 * views. setSubscription turns the User's premium flags and remaining days into one of five states
 * and picks the subtitle string from that state.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.User;

public class PremiumBanner extends RelativeLayout {
    @InjectView(R.id.premium_banner_toolbar)
    Toolbar mToolbar;
    @InjectView(R.id.premium_banner_title)
    TextView mTitleView;
    @InjectView(R.id.premium_banner_subtitle)
    TextView mSubtitleView;

    /**
     * Stays null until a non-null listener is set, and taps before then are dropped.
     */
    OnBannerClickListener mListener;

    private String mTitle, mSubtitle;

    // Premium subscription status enum (ints) for switch statement in setSubscription()
    private static final int NOT_PREMIUM = 0;
    private static final int PREMIUM = 1;
    private static final int PREMIUM_ENDING = 2;
    private static final int TRIAL = 3;
    private static final int TRIAL_ENDING = 4;

    public PremiumBanner(Context context) {
        super(context);

        initViews();
    }

    public PremiumBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public PremiumBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.premium_banner, this, true);

        // Must follow inflate, because the bound views live inside the inflated layout.
        ButterKnife.inject(this);
    }

    /**
     * An empty title leaves whatever text the title view already shows, while an empty subtitle
     * hides the subtitle view.
     */
    private void setUIValues() {
        if (!TextUtils.isEmpty(mTitle))
            mTitleView.setText(mTitle);

        if (!TextUtils.isEmpty(mSubtitle)) {
            mSubtitleView.setVisibility(View.VISIBLE);
            mSubtitleView.setText(mSubtitle);
        }
        else {
            mSubtitleView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.premium_banner_toolbar)
    public void onClickBanner() {
        if (mListener != null)
            mListener.onClick();
    }

    public void init(String title, String subtitle) {
        mTitle = title;
        mSubtitle = subtitle;

        setUIValues();
    }

    public void setSubscription(User user) {
        int daysLeft;
        // The value -1 matches no case below. If hasPremium is true but the user is neither paid
        // nor on trial, mSubtitle keeps its previous value.
        int state = -1;
        String subDate;
        String endDate;

        // Get subscription information
        daysLeft = user.getPremiumDaysLeft();
        subDate = user.getFormattedPremiumStartDate();
        endDate = user.getFormattedPremiumEndDate();

        // Order matters: hasPremium is tested first, then paid, then trial. A trial with daysLeft
        // 0 or negative is TRIAL_ENDING; daysLeft 3 is TRIAL, and the subtitle is formatted with
        // 3.
        if (!user.hasPremium) // Not premium (not sub, not on trial)
            state = NOT_PREMIUM;
        else if (user.isPremiumPaid() && user.premiumWillRenew) // Premium and sub renews later
            state = PREMIUM;
        else if (user.isPremiumPaid() && !user.premiumWillRenew) // Premium, but sub terminates at end of subscription period
            state = PREMIUM_ENDING;
        else if (user.isPremiumTrial() && daysLeft < 1) // Premium, but trial ends today
            state = TRIAL_ENDING;
        else if (user.isPremiumTrial() && daysLeft >= 1) // Premium, but trial is active
            state = TRIAL;

        switch (state) {
            case PREMIUM:
                // The subscribed text is formatted with the start date, while PREMIUM_ENDING below
                // uses the end date.
                mSubtitle = String.format(getContext().getString(R.string.premium_subscription_status_subtitle_subscribed), subDate);
                break;
            case PREMIUM_ENDING:
                mSubtitle = String.format(getContext().getString(R.string.premium_subscription_status_subtitle_unsubscribed_with_time_remaining), endDate);
                break;
            case TRIAL:
                mSubtitle = String.format(getContext().getString(R.string.premium_subscription_status_subtitle_trial_in_days), daysLeft);
                break;
            case TRIAL_ENDING:
                mSubtitle = getContext().getString(R.string.premium_subscription_status_subtitle_trial_ends_today);
                break;
            case NOT_PREMIUM:
                mSubtitle = getContext().getString(R.string.premium_subscription_status_subtitle_not_subscribed);
                break;
        }

        setUIValues();
    }

    public void setTitle(String title) {
        mTitle = title;

        setUIValues();
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;

        setUIValues();
    }

    /**
     * Null is ignored, so once set the listener cannot be cleared through this method.
     */
    public void setOnBannerClickListener(OnBannerClickListener listener) {
        if (listener != null)
            mListener = listener;
    }

    public void setLeftInnerPadding(int paddingLeft) {
        // Only the left padding changes; the other three sides are read back and kept.
        mToolbar.setPadding(paddingLeft, mToolbar.getPaddingTop(), mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
    }

    public interface OnBannerClickListener {
        void onClick();
    }
}
