/*
 * Displays one full-size image attachment with gesture controls. setImage adds an ImageView at the
 * bottom of the child stack and loads the image through Glide, from the network when the URL
 * contains "https" and from a local file otherwise; the progress bar is hidden when the resource
 * arrives. One overload fits a bitmap into a full-size view as its background at a chosen decode
 * quality; the other center-crops into a fixed size. All touches go to a GestureDetector: single
 * tap toggles the instruction overlay, double tap hides it and notifies OnDoubleTapListener, long
 * press hides it and opens a save dialog for the Image most recently passed to setImage.
 */
package com.galtaren.webapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.squareup.picasso.Picasso;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class AttachmentImageView extends RelativeLayout implements AttachmentView {

    private ProgressBar mProgress;
    private OnDoubleTapListener mDoubleTapListener;
    private LinearLayout mImageOverlayLayout;
    private Context mContext;
    /**
     * This holds the last Image given to either setImage overload and is read by the long-press
     * save.
     */
    private Image mImage;

    private GestureDetector mGestureDetector;

    private FileOutputStream output;

    public AttachmentImageView(Context context) {
        this(context, null);
    }

    public AttachmentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.attachment_image_view, this, true);


        mContext = context;
        mProgress = (ProgressBar) findViewById(R.id.attachment_progress);
        mImageOverlayLayout = (LinearLayout) findViewById(R.id.image_info_overlay);
        mGestureDetector = new GestureDetector(context, new GestureListener());

        // Load the fade-in animation and set it on the overlay
        Animation animFadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // The fade-in animation is attached to the instruction overlay so it animates in when the
        // view is first drawn.
        mImageOverlayLayout.setAnimation(animFadeIn);

        TextView tvZoomInstruction = (TextView) findViewById(R.id.zoom_gesture_instruction_text);
        TextView tvSaveInstruction = (TextView) findViewById(R.id.save_gesture_instruction_text);

        tvZoomInstruction.setText(" - " + tvZoomInstruction.getText());
        tvSaveInstruction.setText(" - " + tvSaveInstruction.getText());

    }
    /**
     * The method returns without changes when the image is null or has no URL for width w.
     */
    public void setImage(Image image, int w, boolean highQuality) {

        if(image != null && image.getImageUrl(w) != null) {
            final String url = image.getImageUrl(w);
            // From API 17, where isDestroyed exists, the load is skipped for a destroyed Activity,
            // because Glide refuses to start loads for one. This cast requires the context to be
            // an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) mContext).isDestroyed()) {
                    return;
                }
            }
                final ImageView imageView = new ImageView(mContext);
                mImage = image;
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Adding at index 0 draws the image beneath the progress bar and overlay from the
                // inflated layout.
                addView(imageView, 0, lp);
                Picasso.with(mContext).setLoggingEnabled(true);
                if (url.contains("https")) {
                    // highQuality picks ARGB_8888, 4 bytes per pixel, over RGB_565, 2 bytes per
                    // pixel, which halves bitmap memory when false. The bitmap is set as the
                    // view's background instead of its image source.
                    Glide.with(mContext).load(url).asBitmap().format(highQuality?DecodeFormat.PREFER_ARGB_8888:DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().dontAnimate().into(new ImageViewTarget<Bitmap>(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            GraphicsUtil.setBackground(imageView, new BitmapDrawable(resource));
                            mProgress.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Glide.with(mContext).load(new File(url)).asBitmap().format(highQuality?DecodeFormat.PREFER_ARGB_8888:DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().dontAnimate().into(new ImageViewTarget<Bitmap>(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                                    GraphicsUtil.setBackground(imageView, new BitmapDrawable(resource));
                                    mProgress.setVisibility(View.GONE);
                        }
                    });
                }

        }
    }

    public interface OnDoubleTapListener {

        public void onDoubleTap();

    }

    @Override
    public boolean onTouchEvent (MotionEvent e) {
        // Every touch is fed to the detector, and its return value decides whether this view keeps
        // receiving the gesture.
        return mGestureDetector.onTouchEvent(e);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void hideInstructionOverlay() {
        // The overlay fades out only if it is currently visible, so repeated calls do nothing.
        if (mImageOverlayLayout.getVisibility() == View.VISIBLE) {
            GraphicsUtil.fadeOut(mImageOverlayLayout);
        }
    }

    public void toggleInstructionOverlay() {
        if (mImageOverlayLayout.getVisibility() == View.VISIBLE) {
            GraphicsUtil.fadeOut(mImageOverlayLayout);
        } else {
            GraphicsUtil.fadeIn(mImageOverlayLayout);
        }

    }

    /**
     * The ImageView here has a fixed size of w by h, and the URL is chosen for width w. The image
     * must be non-null and have a URL for that width.
     */
    public void setImage(Image image, final int w, int h) {
        final ImageView imageView = new ImageView(mContext);
        mImage = image;
        LayoutParams lp = new LayoutParams(w, h);
        Log.i("Graphics", "2 Holder Width :: "+ getWidth());
        Log.i("Graphics", "2 Image Width :: "+ w);

        addView(imageView, 0, lp);
        Picasso.with(mContext).setDebugging(false);
        String url = image.getImageUrl(w);

        if (url.contains("https")) {
            // The image is center-cropped and set as the image source, unlike the other overload,
            // which sets it as the background.
            Glide.with(mContext).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new ImageViewTarget<GlideDrawable>(imageView) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    imageView.setImageDrawable(resource);
                    mProgress.setVisibility(View.GONE);
                }
            });
        }else {
            Glide.with(mContext).load(new File(url)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new ImageViewTarget<GlideDrawable>(imageView) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    imageView.setImageDrawable(resource);
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public Attachment.Type getType() {
        return Attachment.Type.IMAGE;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Must return true for later events (like onLongPress) to trigger
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A single tap is confirmed only after the double-tap timeout passes, so a double tap
            // never also toggles the overlay.
            toggleInstructionOverlay();
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            hideInstructionOverlay();

            // The listener is optional, and double taps are consumed even when no listener is set.
            if (mDoubleTapListener != null) {
                mDoubleTapListener.onDoubleTap();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Save on long press event
            hideInstructionOverlay();
            // The save dialog receives whatever mImage holds, which is the image from the latest
            // setImage call.
            GraphicsUtil.launchSaveImageDialog(mContext, mImage);
        }

    }

}
