package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galtaren.webapp.util.GraphicsUtil;

/**
 * A round avatar: the user's picture when there is one, otherwise the initials of the name on a
 * colour picked from the email, so one person keeps one colour everywhere. Built in code with a
 * size in dp, or inflated from a layout, where the layout gives the size.
 */
public class AvatarView extends FrameLayout {

    /**
     * Used for the initials when the avatar is shown as inactive, like a grey picture.
     */
    private static final int INACTIVE_COLOR = 0xffbdbdbd;
    /**
     * Initials take this share of the avatar's height unless setTextSize was called.
     */
    private static final float DEFAULT_TEXT_RATIO = 0.4f;

    private ImageView mImageView;
    private TextView mTextView;
    private ShapeDrawable mBackground;

    /**
     * Kept by setUrl, so a container can reload the same picture grey or in colour.
     */
    private String mAvatarUrl;
    private int mDynamicColor = INACTIVE_COLOR;
    private boolean mTextSizeSet = false;

    /**
     * @param size the width and height in dp
     */
    public AvatarView(Context context, int size) {
        super(context);
        init(context);
        int px = GraphicsUtil.getDpAsPixels(context, size);
        setLayoutParams(new LinearLayout.LayoutParams(px, px));
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBackground = new ShapeDrawable(new OvalShape());
        mBackground.getPaint().setColor(mDynamicColor);

        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setSingleLine(true);
        GraphicsUtil.setBackground(mTextView, mBackground);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        resetAvatarView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mTextSizeSet && h > 0) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * DEFAULT_TEXT_RATIO);
        }
    }

    /**
     * Shows the picture at the uri (a remote url or a local path) in a circle.
     */
    public void setImage(Context context, String uri) {
        showImage();
        mImageView.clearColorFilter();
        Glide.with(context).load(uri).transform(new CircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(mImageView);
    }

    /**
     * For a drawable that is already avatar-shaped, such as a placeholder.
     */
    public void setImage(Context context, @DrawableRes int resId) {
        showImage();
        Glide.clear(mImageView);
        mImageView.clearColorFilter();
        mImageView.setImageResource(resId);
    }

    /**
     * The picture without colour, for a member of a family that is not selected or has nothing
     * new.
     */
    public void setGreyImage(Context context, String uri) {
        setImage(context, uri);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mImageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Shows the initials of the name (the email's first letter when there is no name) on the
     * colour the email maps to.
     */
    public void setName(Context context, String name, String email) {
        String key = !TextUtils.isEmpty(email) ? email : (name == null ? "" : name);
        mDynamicColor = Color.parseColor(GraphicsUtil.generateColorFromString(key));
        showText(getInitials(name, email), mDynamicColor);
    }

    /**
     * Shows a count of further members, e.g. "+3", on the inactive colour.
     */
    public void setName(Context context, int count) {
        mDynamicColor = INACTIVE_COLOR;
        showText("+" + count, mDynamicColor);
    }

    public void setTextSize(int unit, float size) {
        mTextSizeSet = true;
        mTextView.setTextSize(unit, size);
    }

    /**
     * Initials show their colour when enabled and the inactive grey otherwise, matching grey
     * pictures beside them.
     */
    public void toggleDynamicColor(boolean enabled) {
        mBackground.getPaint().setColor(enabled ? mDynamicColor : INACTIVE_COLOR);
        mTextView.invalidate();
    }

    /**
     * Margins in pixels, for avatars added in code to a row.
     */
    public void setMargins(Context context, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else if (params != null) {
            marginParams = new LinearLayout.LayoutParams(params.width, params.height);
        } else {
            marginParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        marginParams.setMargins(left, top, right, bottom);
        setLayoutParams(marginParams);
    }

    public void setUrl(String url) {
        mAvatarUrl = url;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Clears picture, initials and url, so a recycled row does not show the previous person.
     */
    public void resetAvatarView() {
        Glide.clear(mImageView);
        mImageView.setImageDrawable(null);
        mImageView.clearColorFilter();
        mTextView.setText("");
        mDynamicColor = INACTIVE_COLOR;
        mBackground.getPaint().setColor(INACTIVE_COLOR);
        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mAvatarUrl = null;
    }

    private void showImage() {
        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
    }

    private void showText(String text, int color) {
        Glide.clear(mImageView);
        mImageView.setImageDrawable(null);
        mImageView.setVisibility(View.GONE);
        mBackground.getPaint().setColor(color);
        mTextView.setText(text);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.invalidate();
    }

    /**
     * First letters of the first and last words of the name, e.g. "Ada Byron King" gives "AK".
     */
    private static String getInitials(String name, String email) {
        String source = name == null ? "" : name.trim();
        if (source.isEmpty()) {
            source = email == null ? "" : email.trim();
            return source.isEmpty() ? "" : source.substring(0, 1).toUpperCase();
        }
        String[] words = source.split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials.toUpperCase();
    }

    /**
     * Crops the picture to the largest centred circle.
     */
    private static class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            if (squared != toTransform) {
                squared.recycle();
            }
            return result;
        }

        @Override
        public String getId() {
            return "com.galtaren.webapp.ui.view.AvatarView.CircleTransformation";
        }
    }
}
