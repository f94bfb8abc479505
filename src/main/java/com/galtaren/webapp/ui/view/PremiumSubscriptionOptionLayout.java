/*
 * One subscription plan card, showing a title, a price on a purchase button, an optional full
 * price and a popular tag; an active state swaps the purchase button for a cancel button.
 * setSubscription maps a sku to a localized title, suffixes the prices with a period abbreviation,
 * stores everything in fields, then calls setUIValues, which alone pushes that state into the
 * bound views. setActive changes only the active state. The purchase and cancel buttons report the
 * stored sku to an OnSubscriptionButtonClickListener.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galtaren.webapp.R;

public class PremiumSubscriptionOptionLayout extends RelativeLayout {
    @InjectView(R.id.image_icon_active)
    ImageView ivAtiveIcon;
    @InjectView(R.id.text_subscription_title)
    TextView tvSubscriptionTitle;
    @InjectView(R.id.text_subscription_tag_popular)
    TextView tvPopularTag;
    @InjectView(R.id.text_subscription_price_full)
    TextView tvSubscriptionFullPrice;
    @InjectView(R.id.button_subscription_purchase)
    Button btnSubscriptionPurchase;
    @InjectView(R.id.button_subscription_cancel)
    Button btnSubscriptionCancel;

    /**
     * Null until a non-null listener is set, and clicks before then do nothing.
     */
    OnSubscriptionButtonClickListener mListener;

    private String mSku;
    private String mTitle, mPrice, mFullPrice;
    private boolean mMostPopular, mActive;

    public static final int PREMIUM_TYPE_MONTHLY = 0;
    public static final int PREMIUM_TYPE_QUARTERLY = 1;
    public static final int PREMIUM_TYPE_YEARLY = 2;

    public PremiumSubscriptionOptionLayout(Context context) {
        super(context);

        initViews();
    }

    public PremiumSubscriptionOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public PremiumSubscriptionOptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.premium_subscription_option, this, true);

        ButterKnife.inject(this);
    }

    /**
     * Empty title or price strings leave the views showing their previous text.
     */
    private void setUIValues() {
        if (!TextUtils.isEmpty(mTitle))
            tvSubscriptionTitle.setText(mTitle);

        if (!TextUtils.isEmpty(mPrice))
            btnSubscriptionPurchase.setText(mPrice);

        // INVISIBLE, unlike GONE, keeps the view's space, so the card's layout does not shift.
        if (!TextUtils.isEmpty(mFullPrice)) {
            tvSubscriptionFullPrice.setVisibility(View.VISIBLE);
            tvSubscriptionFullPrice.setText(mFullPrice);
        }
        else {
            tvSubscriptionFullPrice.setVisibility(View.INVISIBLE);
        }

        if (mMostPopular)
            tvPopularTag.setVisibility(View.VISIBLE);
        else
            tvPopularTag.setVisibility(View.INVISIBLE);

        // Runs last and overrides the full-price visibility chosen above: an active plan hides it,
        // and an inactive one shows it even when mFullPrice is empty.
        if (mActive) {
            ivAtiveIcon.setVisibility(View.VISIBLE);
            btnSubscriptionCancel.setVisibility(View.VISIBLE);
            btnSubscriptionPurchase.setVisibility(View.INVISIBLE);
            tvSubscriptionFullPrice.setVisibility(View.INVISIBLE);
        } else {
            ivAtiveIcon.setVisibility(View.INVISIBLE);
            btnSubscriptionCancel.setVisibility(View.INVISIBLE);
            btnSubscriptionPurchase.setVisibility(View.VISIBLE);
            tvSubscriptionFullPrice.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.button_subscription_purchase)
    public void onClickSubscriptionPurchase() {
        if (mListener != null)
            mListener.onSubscribeClicked(mSku);
    }

    @OnClick(R.id.button_subscription_cancel)
    public void onClickSubscriptionCancel() {
        if (mListener != null)
            mListener.onUnsubscribeClicked(mSku);
    }

    /**
     * sku must be non-null, since equals is called on it. Only three sku strings are recognized.
     * Any other sku leaves mTitle empty, so the title view keeps its old text, and mPrice and
     * mFullPrice keep whatever an earlier call stored.
     */
    public void setSubscription(String sku, String price, String fullPrice, boolean mostPopular, boolean active) {
        mTitle = "";
        mSku = sku;

        if (sku.equals("com.galtaren.premium.yearly.2")) {
            mTitle = this.getContext().getString(R.string.premium_subscription_length_title_yearly);

            // Example: price "4.99" with an abbreviation "yr" gives "4.99/yr". An empty price
            // keeps the previous mPrice.
            if (!TextUtils.isEmpty(price))
                mPrice = price.concat("/").concat(getContext().getString(R.string.premium_subscription_length_abbreviation_yearly));

            if (!TextUtils.isEmpty(fullPrice))
                mFullPrice = fullPrice.concat("/").concat(getContext().getString(R.string.premium_subscription_length_abbreviation_yearly));
        }
        else if (sku.equals("com.galtaren.premium.monthly")) {
            mTitle = this.getContext().getString(R.string.premium_subscription_length_title_monthly);

            if (!TextUtils.isEmpty(price))
                mPrice = price.concat("/").concat(getContext().getString(R.string.premium_subscription_length_abbreviation_monthly));

            if (!TextUtils.isEmpty(fullPrice))
                mFullPrice = fullPrice.concat("/").concat(getContext().getString(R.string.premium_subscription_length_abbreviation_monthly));
        }
        else if (sku.equals("com.galtaren.premium.quarterly")) {
            mTitle = this.getContext().getString(R.string.premium_subscription_length_title_quarterly);

            if (!TextUtils.isEmpty(price))
                mPrice = price.concat("/").concat(getContext().getString(R.string.premium_subscription_length_abbreviation_quarterly));

            if (!TextUtils.isEmpty(fullPrice))
                mFullPrice = fullPrice.concat("/").concat(getContext().getString(R.string.premium_subscription_length_abbreviation_quarterly));
        }

        mMostPopular = mostPopular;
        mActive = active;

        setUIValues();
    }

    /**
     * Only the active flag changes; the title and prices come from the last setSubscription call.
     */
    public void setActive(boolean active) {
        mActive = active;
        setUIValues();
    }

    /**
     * Null is ignored, so an existing listener cannot be cleared here.
     */
    public void setOnSubscriptionButtonClickListener(OnSubscriptionButtonClickListener listener) {
        if (listener != null)
            mListener = listener;
    }

    /**
     * Both callbacks receive the sku stored by setSubscription, which is null if setSubscription
     * was never called.
     */
    public interface OnSubscriptionButtonClickListener {
        void onSubscribeClicked(String sku);
        void onUnsubscribeClicked(String sku);
    }
}
