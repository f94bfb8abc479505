/*
 * Shows one media thumbnail in a cell with a selection overlay on top. Each constructor builds the
 * same child stack: image, video overlay, half-transparent black mask, centered checkmark and a
 * touch-feedback layer. Thumbnails arrive through Glide from a file path or a media-store Uri, or
 * directly as a Bitmap. switchState and setState keep the selected flag and the visibility of the
 * mask and checkmark in step, while resetView clears the image, the video overlay and those
 * visuals so the cell can be refilled.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.galtaren.webapp.R;
import com.galtaren.webapp.util.GraphicsUtil;

public class SelectableMediaView extends RelativeLayout {

    /**
     * Context passed to Glide.with by the thumbnail loaders.
     */
    private Context mContext;

    private ImageView imageView;
    private View maskView;
    private TextView counterView;
    private ImageView checkView;
    private VideoOverlayView videoOverlayView;
    private final View touchFeedbackView;

    /**
     * Selection flag; switchState and setState derive the visibility of the mask and checkmark
     * from it.
     */
    private boolean selected = false;

    private int leftWidth;
    private int rightWidth;

    /**
     * Constructor for creation from code; the cell's own size is left to the caller.
     */
    public SelectableMediaView(Context context) {
        super(context);

        mContext = context;
        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.VISIBLE);

        maskView = new View(context);
        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(maskParams);
        maskView.setBackgroundColor(Color.parseColor("#000000"));
        // Black at alpha 0.5 darkens the thumbnail by half while selected; the mask starts hidden.
        maskView.setAlpha(0.5f);
        maskView.setVisibility(View.INVISIBLE);

        counterView = new TextView(context);
        LayoutParams counterParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        counterView.setLayoutParams(counterParams);
        counterView.setGravity(Gravity.CENTER);
        counterView.setTextSize(40);
        counterView.setTextColor(Color.parseColor("#FFFFFF"));
        counterView.setVisibility(View.GONE);

        checkView = new ImageView(context);
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the checkmark is centered over the image at its own size.
        checkParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        checkView.setLayoutParams(checkParams);
        checkView.setImageResource(R.drawable.ic_gallery_checkmark);
        checkView.setVisibility(View.GONE);

        touchFeedbackView = new View(context);
        LayoutParams touchFeedbackParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchFeedbackView.setLayoutParams(touchFeedbackParams);
        // This layer stays visible and sits above every other child, so its background drawable is
        // drawn over the whole cell.
        Drawable bg = GraphicsUtil.getDrawable(context, R.drawable.selected_background_transparent);
        GraphicsUtil.setBackground(touchFeedbackView, bg);
        touchFeedbackView.setVisibility(View.VISIBLE);

        videoOverlayView = new VideoOverlayView(context);

        // Add order is draw order, so each later child is painted over the earlier ones and the
        // touch layer ends up on top.
        addView(imageView);
        addView(videoOverlayView);
        addView(maskView);
        addView(checkView);
        addView(touchFeedbackView);
    }

    /**
     * Same child stack as the one-argument constructor, but the view also sizes itself to width by
     * height pixels and gets a light grey #eeeeee background that shows until a thumbnail is
     * loaded.
     */
    public SelectableMediaView(Context context, int width, int height) {
        super(context);
        mContext = context;
        LayoutParams layoutParams = new LayoutParams(width, height);
        SelectableMediaView.this.setLayoutParams(layoutParams);

        setBackgroundColor(Color.parseColor("#eeeeee"));

        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.VISIBLE);

        maskView = new View(context);
        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(maskParams);
        maskView.setBackgroundColor(Color.parseColor("#000000"));
        maskView.setAlpha(0.5f);
        maskView.setVisibility(View.INVISIBLE);

        counterView = new TextView(context);
        LayoutParams counterParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        counterView.setLayoutParams(counterParams);
        counterView.setGravity(Gravity.CENTER);
        counterView.setTextSize(40);
        counterView.setTextColor(Color.parseColor("#FFFFFF"));
        counterView.setVisibility(View.GONE);

        checkView = new ImageView(context);
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        checkView.setLayoutParams(checkParams);
        checkView.setImageResource(R.drawable.ic_gallery_checkmark);
        checkView.setVisibility(View.GONE);

        touchFeedbackView = new View(context);
        LayoutParams touchFeedbackParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchFeedbackView.setLayoutParams(touchFeedbackParams);
        Drawable bg = GraphicsUtil.getDrawable(context, R.drawable.selected_background_transparent);
        GraphicsUtil.setBackground(touchFeedbackView, bg);
        touchFeedbackView.setVisibility(View.VISIBLE);

        videoOverlayView = new VideoOverlayView(context);

        addView(imageView);
        addView(videoOverlayView);
        addView(maskView);
        addView(checkView);
        addView(touchFeedbackView);

    }

    /**
     * Inflation constructor; attrs go only to the superclass, and the children are built as in the
     * other constructors.
     */
    public SelectableMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.VISIBLE);

        maskView = new View(context);
        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(maskParams);
        maskView.setBackgroundColor(Color.parseColor("#000000"));
        maskView.setAlpha(0.5f);
        maskView.setVisibility(View.INVISIBLE);

        counterView = new TextView(context);
        LayoutParams counterParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        counterView.setLayoutParams(counterParams);
        counterView.setGravity(Gravity.CENTER);
        counterView.setTextSize(40);
        counterView.setTextColor(Color.parseColor("#FFFFFF"));
        counterView.setVisibility(View.GONE);

        checkView = new ImageView(context);
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        checkView.setLayoutParams(checkParams);
        checkView.setImageResource(R.drawable.ic_gallery_checkmark);
        checkView.setVisibility(View.GONE);

        touchFeedbackView = new View(context);
        LayoutParams touchFeedbackParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchFeedbackView.setLayoutParams(touchFeedbackParams);
        Drawable bg = GraphicsUtil.getDrawable(context, R.drawable.selected_background_transparent);
        GraphicsUtil.setBackground(touchFeedbackView, bg);
        touchFeedbackView.setVisibility(View.VISIBLE);

        videoOverlayView = new VideoOverlayView(context);

        addView(imageView);
        addView(videoOverlayView);
        addView(maskView);
        addView(checkView);
        addView(touchFeedbackView);

    }

    /**
     * Loads a file path through Glide, center-cropped with a cross-fade; a new load into the same
     * ImageView replaces the previous request.
     */
    public void setThumbnail(String filePath) {
        Glide.with(mContext)
                .load(filePath)
                .centerCrop()
                .crossFade()
                .into(imageView);
    }

    /**
     * Media-store load decoded at width by height; the signature is part of the cache key, so a
     * changed media-store entry is not served from an old cache entry, and DiskCacheStrategy.NONE
     * keeps these thumbnails out of Glide's disk cache.
     */
    public void setThumbnail(Uri uri, MediaStoreSignature signature, int width, int height) {
        Glide.with(mContext)
                .loadFromMediaStore(uri)
                .crossFade()
                .signature(signature)
                .centerCrop()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Prepares the cell for reuse by clearing the image to transparent and hiding the selection
     * visuals; the selected flag is left unchanged, so a later switchState toggles from the
     * previous item's value.
     */
    public void resetView() {
        imageView.setImageResource(android.R.color.transparent);
        videoOverlayView.resetViews();

        imageView.setVisibility(VISIBLE);
        checkView.setVisibility(GONE);
        maskView.setVisibility(GONE);
    }

    /**
     * Sets a ready Bitmap directly without Glide, using center-crop scaling so it fills the cell.
     */
    public void setThumbnail(Bitmap bitmap) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Returns a new newWidth by newHeight bitmap (note that height comes first in the parameters)
     * that the source fully covers. Example: a 200x100 source into 50x50 gives xScale 0.25, yScale
     * 0.5, scale 0.5, a 100x50 scaled size, left -25 and top 0, so 25 px are cut from each side.
     * Bitmap.createBitmap rejects a zero or negative size.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // With a null source rect, the whole source is scaled into targetRect, and whatever falls
        // outside dest is clipped.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Shows the video overlay and hands it the runtime in milliseconds; resetView resets the
     * overlay for reuse.
     */
    public void setRuntime(long millis) {
        videoOverlayView.setVisibility(VISIBLE);
        videoOverlayView.setRuntime(millis);
    }

    public void setCount(int count) {
    }

    /**
     * Toggles selection and returns the new value; for example, going from false to true shows the
     * mask and checkmark and returns true.
     */
    public boolean switchState() {
        selected = !selected;

        if(selected) {
            maskView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
        }
        return selected;
    }

    /**
     * Sets selection without toggling, so calling it twice with the same value gives the same
     * result.
     */
    public void setState(boolean state) {
        selected = state;

        if(selected) {
            maskView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
        }
    }

    public View getMaskView() {
        return maskView;
    }

    public View getCounterView() {
      return checkView;
    }
}
