/*
 * Renders one tile of an attachment mosaic. Each setImage call adds an ImageView sized to the tile
 * minus the given margins. It loads the attachment's thumbnail for width w through Glide, reading
 * a local file when the URL lacks "http" and the network otherwise. For video attachments it adds
 * a centered play icon above the thumbnail. The progress bar from the inflated layout is hidden
 * when the thumbnail arrives. The second overload also paints the tile background from a color
 * string and sets the thumbnail as the image source; the first sets it as the view's background.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.squareup.picasso.Picasso;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;

import java.io.File;

public class AttachmentMosaicItemView extends RelativeLayout {

    private String imageUrl;
    private ProgressBar mProgress;

    private Context mContext;

    public AttachmentMosaicItemView(Context context) {
        this(context, null);
    }

    public AttachmentMosaicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // This reuses the single-image layout, which brings the progress bar that is hidden once
        // loading finishes.
        inflater.inflate(R.layout.attachment_image_view, this, true);

        mContext = context;
        mProgress = (ProgressBar) findViewById(R.id.attachment_progress);

    }

    public void setImage(final Attachment attachment, int w, int h, int l, int t, int r, int b) {

        final ImageView image = new ImageView(mContext);

        imageUrl = attachment.getAttachmentThumbnail(w);

        // The margins are taken out of the size so the image plus its margins fills the tile. For
        // example, w 300 with l 4 and r 4 gives an image 292 wide, offset 4 from each side.
        LayoutParams lp = new LayoutParams(w-(l+r), h-(t+b));
        lp.setMargins(l, t, r, b);

        Log.i("Graphics", "Holder Width :: " + getWidth());
        Log.i("Graphics", "Image Width :: " + w);
        // Index 0 places the thumbnail beneath the progress bar, so the spinner shows until the
        // load completes.
        addView(image, 0, lp);


        Picasso.with(mContext).setDebugging(false);

        // The play icon is appended last, so it draws above both the thumbnail and the progress
        // bar.
        if (attachment.getType() == Attachment.Type.VIDEO) {

            ImageView imageVideoOverlay = new ImageView(mContext);
            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageVideoOverlay.setBackgroundResource(R.drawable.ic_play_timeline_thumbnail);
            addView(imageVideoOverlay,layoutParams2);
        }
        // Any URL without "http" is treated as a local path and loaded from a File; http and https
        // URLs are loaded from the network.
        if (!imageUrl.contains("http")) {
            Glide.with(mContext).load(new File(imageUrl)).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(new ImageViewTarget<GlideDrawable>(image) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    // The drawable becomes the view's background, so the ImageView's own scale
                    // type does not apply to it.
                    GraphicsUtil.setBackground(image, resource);
                    mProgress.setVisibility(View.GONE);
                }
            });
        } else {
            Glide.with(mContext).load(imageUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new ImageViewTarget<GlideDrawable>(image) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    GraphicsUtil.setBackground(image, resource);
                    mProgress.setVisibility(View.GONE);
                }
            });
        }

    }
    public void setImage(final Attachment attachment, int w, int h, int l, int t, int r, int b, String color) {

        final ImageView image = new ImageView(mContext);

        imageUrl = attachment.getAttachmentThumbnail(w);

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for strings it cannot parse. The color shows in any area the
        // thumbnail does not cover, such as the margins.
        setBackgroundColor(Color.parseColor(color));

        // The size and margin arithmetic is the same as in the first overload: the image plus its
        // margins spans w by h.
        LayoutParams lp = new LayoutParams(w-(l+r), h-(t+b));
        lp.setMargins(l, t, r, b);

        Log.i("Graphics", "Holder Width :: " + getWidth());
        Log.i("Graphics", "Image Width :: " + w);
        addView(image, 0, lp);


        Picasso.with(mContext).setDebugging(false);

        if (attachment.getType() == Attachment.Type.VIDEO) {

            ImageView imageVideoOverlay = new ImageView(mContext);
            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageVideoOverlay.setBackgroundResource(R.drawable.ic_play_timeline_thumbnail);
            addView(imageVideoOverlay,layoutParams2);
        }
        if (!imageUrl.contains("http")) {
            Glide.with(mContext).load(new File(imageUrl)).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(new ImageViewTarget<GlideDrawable>(image) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    // Here the drawable is set as the image source, not the background, so it sits
                    // over the colored tile background.
                    image.setImageDrawable(resource);
                    mProgress.setVisibility(View.GONE);
                }
            });
        } else {
            Glide.with(mContext).load(imageUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new ImageViewTarget<GlideDrawable>(image) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    image.setImageDrawable(resource);
                    mProgress.setVisibility(View.GONE);
                }
            });
        }


    }

}
