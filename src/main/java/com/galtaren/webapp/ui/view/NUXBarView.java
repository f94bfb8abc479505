/*
 * Shows a bar with a title, which may carry an icon image in place of an [icon] token, and a
 * percentage with a matching progress image. Each setter stores its value and calls setUIValues,
 * which renders the whole state again; init sets title and percentage with a single render. Taps
 * on the container and calls to dismiss are passed to optional listeners.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galtaren.webapp.R;

public class NUXBarView extends LinearLayout {

    /**
     * Placeholder in the title text that setTitleViewIcon covers with the icon image.
     */
    private static final String ICON_SPAN_TAG = "[icon]";

    @InjectView(R.id.container_nux_bar)
    LinearLayout mContainerLayout;

    @InjectView(R.id.text_title)
    TextView mTitleView;

    @InjectView(R.id.text_percentage)
    TextView mPercentageTextView;

    @InjectView(R.id.image_progress)
    ImageView mPercentageImageView;

    private Context mContext;

    /**
     * -1 means not set: no icon span is added, and the progress image is hidden.
     */
    private int mIconResId = -1;
    private int mPercentage = -1;
    private String mTitle;

    private OnClickNUXBarListener mOnClickListener;
    private OnDismissNUXBarListener mOnDismissListener;

    public NUXBarView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public NUXBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public NUXBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    /**
     * Bound to the container's click by the generated injector; with no listener the tap does
     * nothing.
     */
    @OnClick(R.id.container_nux_bar)
    public void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClickNUXBar();
        }
    }

    public void dismiss() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismissNUXBar();
        }
    }

    /**
     * Inflate first, because ButterKnife.inject looks the annotated ids up among the inflated
     * children and fails on a missing one.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nux_bar, this, true);
        ButterKnife.inject(this);
    }

    public void init(String title, int percentage) {
        mTitle = title;
        mPercentage = percentage;
        setUIValues();
    }

    /**
     * A null listener is ignored, so the previous one stays registered; this overloads
     * View.setOnClickListener with a different listener type.
     */
    public void setOnClickListener(OnClickNUXBarListener listener) {
        if (listener != null) {
            mOnClickListener = listener;
        }
    }

    public void setOnDismissListener(OnDismissNUXBarListener listener) {
        if (listener != null) {
            mOnDismissListener = listener;
        }
    }

    /**
     * An empty title leaves the title view as it was, and a non-empty one is set as spannable text
     * so the icon span can be added. Any percentage from 0 up shows the image; below 0 only the
     * image is hidden, and the text view keeps its last value.
     */
    private void setUIValues() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle, TextView.BufferType.SPANNABLE);
            if (mIconResId != -1) {
                setTitleViewIcon(mTitleView, mTitle, mIconResId);
            }
        }

        if (mPercentage > -1) {
            mPercentageImageView.setVisibility(View.VISIBLE);
            setProgress(mPercentageImageView, mPercentage);
        } else {
            mPercentageImageView.setVisibility(View.GONE);
        }

    }

    /**
     * The text always shows the raw number, while the image comes from a fixed set of steps; a
     * value with no step of its own, such as 30, uses the 100 image.
     */
    private void setProgress(ImageView percentageView, int percentage) {
        mPercentageTextView.setText(percentage + "%");
        switch (percentage) {
            case 20:
                percentageView.setImageResource(R.drawable.ic_gob_progress_20);
                break;
            case 25:
                percentageView.setImageResource(R.drawable.ic_gob_progress_25);
                break;
            case 40:
                percentageView.setImageResource(R.drawable.ic_gob_progress_40);
                break;
            case 50:
                percentageView.setImageResource(R.drawable.ic_gob_progress_50);
                break;
            case 60:
                percentageView.setImageResource(R.drawable.ic_gob_progress_60);
                break;
            case 75:
                percentageView.setImageResource(R.drawable.ic_gob_progress_75);
                break;
            case 80:
                percentageView.setImageResource(R.drawable.ic_gob_progress_80);
                break;
            case 100:
                percentageView.setImageResource(R.drawable.ic_gob_progress_100);
                break;
            default:
                percentageView.setImageResource(R.drawable.ic_gob_progress_100);
                break;

        }
    }

    /**
     * Only the first [icon] is used: in "Tap [icon] to add" it starts at 4 and ends at 10, and
     * those six characters are drawn as the bitmap. A title without the tag returns early and
     * stays plain text. The text must already be Spannable, which setUIValues ensures with
     * BufferType.SPANNABLE.
     */
    private void setTitleViewIcon(TextView titleView, String description, int icon) {
        Spannable st = (Spannable) titleView.getText();

        int iconStart = description.indexOf(ICON_SPAN_TAG);
        int iconEnd = iconStart + ICON_SPAN_TAG.length();

        if (iconStart == -1 || iconEnd == -1) {
            return;
        }

        // Decoded again on every render.
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), icon);
        st.setSpan(new ImageSpan(mContext, iconBitmap), iconStart, iconEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        titleView.setText(st, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each setter re-renders the whole bar, so the icon appears whether it is set before or after
     * the title.
     */
    public void setTitleIcon(int iconResId) {
        mIconResId = iconResId;
        setUIValues();
    }

    public void setTitle(String title) {
        mTitle = title;
        setUIValues();
    }

    public void setPercentage(int percentage) {
        mPercentage = percentage;
        setUIValues();
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPercentage() {
        return mPercentage;
    }

    //-------------------------------------------------
    // PUBLIC MEMBERS
    //-------------------------------------------------

    public interface OnClickNUXBarListener {
        /**
         * Implemented by the owner to react to taps on the bar container.
         */
        void onClickNUXBar();
    }

    /**
     * Called only through dismiss(); the bar does not hide itself.
     */
    public interface OnDismissNUXBarListener {
        void onDismissNUXBar();
    }

}
