/*
 * Shows a thumbnail of a chosen attachment file with a loading spinner, a cancel button and a
 * video runtime overlay. The constructor inflates the layout and adds the overlay last, so the
 * overlay is drawn above the inflated children. setImage loads the file with Picasso into a new
 * ImageView placed behind the other children, and on success swaps the spinner for the cancel
 * button. The stored path is kept apart from the loaded file: setImagePath only records a string
 * for getImagePath and loads nothing.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.galtaren.webapp.R;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;

import java.io.File;

public class NewAttachmentImageView extends RelativeLayout {
    private String mPath;
    private Context mContext;
    private ProgressBar mProgress;
    private ImageView mCancel;
    private final VideoOverlayView mVideoOverlayView;

    public NewAttachmentImageView(Context context) {
        this(context, null);
    }

    public NewAttachmentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.new_attachment_image_view, this, true);

        mContext = context;

        mProgress = (ProgressBar) findViewById(R.id.attachment_progress);
        mCancel = (ImageView) findViewById(R.id.cancel);

        mVideoOverlayView = new VideoOverlayView(context);
        this.addView(mVideoOverlayView);

        // The cancel button stays hidden until the onSuccess callback in setImage shows it.
        mCancel.setVisibility(GONE);
    }

    public void setImage(File file) {
        // Each call adds a fresh ImageView at child index 0, and earlier ones are not removed.
        ImageView image = new ImageView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(image, 0, lp);

        GraphicsUtil.sendViewToBack(image);

        Picasso.with(mContext).setDebugging(false);
        // RGB_565 uses two bytes per pixel and has no alpha channel. fit() waits until the view
        // has been measured, and centerInside scales the image to lie within its bounds.
        Picasso.with(mContext)
                .load(file)
                .config(Bitmap.Config.RGB_565)
                .fit().centerInside()
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgress.setVisibility(GONE);
                        mCancel.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // On failure only a log line is written, so the progress bar stays visible
                        // and the cancel button stays hidden.
                        Log.e("XX", "Error loading image");
                    }
                });
    }

    public void setImagePath(String path) {
        mPath = path;
    }

    public void setRuntime(long runtime) {
        // Makes the overlay visible before handing it the runtime value, since the constructor
        // adds it without setting visibility.
        mVideoOverlayView.setVisibility(VISIBLE);
        mVideoOverlayView.setRuntime(runtime);
    }

    public void hideRuntime() {
        mVideoOverlayView.hideRuntime();
    }

    public String getImagePath() {
        return mPath;
    }

    public ImageView getCancelButton() {
        return mCancel;
    }
}
