/*
 * Models an image attached to a story, which may come from a local file, a generated local
 * thumbnail or a remote URL with a template for several sizes. getImageUrl picks the source: the
 * local thumbnail first, then a plain URL, then the template filled with a size from
 * getClosestSize, which falls back to getLargestSize. generateThumb scales a local file to a
 * 1080-pixel-wide bitmap and stores its height as a percentage of its width in ratio, which
 * getHeight uses later. Parcel writing and reading share one field order, and null files travel as
 * empty paths.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtaren.webapp.util.CameraHandler;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Image extends ApiAttachment implements Attachment<Image>, Parcelable {
    /**
     * Rebuilds images through the private parcel constructor.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
    /**
     * Upload states for state. A new image starts at STATE_DEFAULT.
     */
    public static final int STATE_ERROR = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DEFAULT = 2;
    public String storyId;
    /**
     * -1 marks an image with no local id assigned.
     */
    public long localId = -1;
    public int state = STATE_DEFAULT;
    public File file;
    public File thumb;

    public Image() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. The empty path strings that
     * writeToParcel writes for null files become null files again here.
     */
    private Image(Parcel in) {
        uuid = in.readString();
        url = in.readString();
        urlScheme = in.readString();
        ratio = (Float) in.readValue(Float.class.getClassLoader());
        pending = in.readByte() != 0;
        sizes = (ArrayList<AttachmentSize>) in.readSerializable();
        localId = in.readLong();
        state = in.readInt();
        width = in.readInt();
        height = in.readInt();
        filesize = in.readInt();
        String filePath = in.readString();
        String thumbPath = in.readString();
        if (filePath.length() > 0) file = new File(filePath);
        if (thumbPath.length() > 0) thumb = new File(thumbPath);
    }

    /**
     * Copy constructor that copies references. sizes and the File objects are shared with the
     * source, so getLargestSize sorting sizes in one image reorders the other's list too.
     */
    public Image(Image image) {
        uuid = image.uuid;
        url = image.url;
        urlScheme = image.urlScheme;
        ratio = image.ratio;
        pending = image.pending;
        sizes = image.sizes;
        localId = image.localId;
        state = image.state;
        width = image.width;
        height = image.height;
        filesize = image.filesize;
        file = image.file;
        thumb = image.thumb;
    }

    /**
     * Returns the path or URL to show for a target width in pixels. A generated thumb wins, so a
     * local preview shows before upload. A url without "https" is used as it is. Otherwise the
     * "***" marker in urlScheme is replaced with the chosen size's preferredSize, and with no
     * template the raw url is returned. The result is null when both thumb and url are null.
     */
    public String getImageUrl(int width) {
        String imageUrl = null;
        if (thumb != null) {
            imageUrl = thumb.getAbsolutePath();
        } else if (url != null) {
            if (!url.contains("https")) {
                imageUrl = url;
            } else {
                if (urlScheme != null) {
                    Cabin.log("GetImage",
                            "Available Sizes %s", sizes.toString());

                    AttachmentSize chosenSize = getClosestSize(width);

                    Cabin.log("GetImage",
                            "Chosen Size %s", chosenSize);

                    imageUrl =
                            urlScheme.replace("***",
                                    chosenSize.preferredSize);
                } else {
                    imageUrl = url;
                }
            }
        }
        return imageUrl;
    }

    /**
     * Makes the same choice as getImageUrl(int), but the size is passed in. Unlike that method, an
     * https url with no urlScheme yields null here.
     */
    public String getImageUrl(AttachmentSize size) {
        String imageUrl = null;
        if (thumb != null) {
            imageUrl = thumb.getAbsolutePath();
        } else if (url != null) {
            if (!url.contains("https")) {
                imageUrl = url;
            } else {
                if (urlScheme != null) {
                    Cabin.log("GetImage",
                            "Available Sizes %s", sizes.toString());
                    Cabin.log("GetImage",
                            "Chosen Size %s", size);

                    imageUrl =
                            urlScheme.replace("***",
                                    size.preferredSize);
                }
            }
        }
        return imageUrl;
    }

    /**
     * Picks the narrowest size that is at least as wide as the request, and otherwise the largest.
     * Example: with widths 320, 640 and 1280, a request of 500 gives 640. A request of 2000
     * matches none and falls back to getLargestSize, which gives 1280. sizes must be non-null.
     */
    public AttachmentSize getClosestSize(int width) {
        AttachmentSize result = null;

        for (AttachmentSize size : sizes) {
            if (size.width >= width) {
                if (result == null) {
                    result = size;
                } else {
                    if (size.width < result.width) {
                        result = size;
                    }
                }
            }
        }
        if (result == null) {
            result = getLargestSize();
        }

        Cabin.log("GetImage",
                "Chosen Dimension [%s]", result);
        return result;
    }

    /**
     * With no listed sizes, builds one from the image's own width, height and filesize. Otherwise
     * sorts sizes in place by descending width and returns the first entry, so the list order
     * changes as a side effect.
     */
    public AttachmentSize getLargestSize() {
        AttachmentSize result;
        if (sizes.isEmpty()) {
            result = new AttachmentSize(width, height, filesize);
        } else {
            Collections.sort(sizes, new Comparator<AttachmentSize>() {
                @Override
                public int compare(AttachmentSize lhs, AttachmentSize rhs) {
                    // Putting rhs before lhs gives descending width.
                    return Integer.valueOf(rhs.width).compareTo(lhs.width);
                }
            });
            result = sizes.get(0);
        }

        return result;
    }

    /**
     * Returns the image's own dimensions without a filesize.
     */
    public AttachmentSize getOriginalSize() {
        return new AttachmentSize(width, height);
    }

    /**
     * file must point at a decodable image. The first decode reads only the bounds, without
     * loading pixels, to get a 1080-wide size that keeps the aspect ratio. Example: a 4000x3000
     * file gives a scale of 4000/1080 ≈ 3.70, thumbHeight round(3000/3.70) = 810, and ratio
     * 810/1080*100 = 75. The scaled bitmap is saved as an internal file and stored in thumb. If
     * saving throws, the stack trace is printed and thumb keeps its earlier value.
     */
    public void generateThumb(Context context) {
        BitmapFactory.Options dimensionOptions = new BitmapFactory.Options();
        dimensionOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(),
                dimensionOptions);
        int w = dimensionOptions.outWidth;
        int h = dimensionOptions.outHeight;

        int thumbWidth = 1080;
        float ratio = w / (float) thumbWidth;
        int thumbHeight = Math.round(h / ratio);

        this.ratio = (thumbHeight / (float) thumbWidth) * 100;
        Bitmap mBmp = GraphicsUtil.decodeFile(file, thumbWidth,
                thumbHeight);
        try {
            thumb = CameraHandler.createInternalImageFile(context, mBmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws 130 random bits from SecureRandom and writes them in base 32, giving at most 26
     * characters.
     */
    public void generateUUID() {
        uuid = new BigInteger(130, new SecureRandom()).toString(32).replace("-", "");
    }

    /**
     * Compares localId, state, file, ratio, thumb, url and uuid, and ignores sizes, urlScheme,
     * dimensions and pending. hashCode mixes the same seven fields, which keeps the two
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        if (localId != image.localId) return false;
        if (state != image.state) return false;
        if (file != null ? !file.equals(image.file) : image.file != null) return false;
        if (ratio != null ? !ratio.equals(image.ratio) : image.ratio != null) return false;
        if (thumb != null ? !thumb.equals(image.thumb) : image.thumb != null) return false;
        if (url != null ? !url.equals(image.url) : image.url != null) return false;
        return !(uuid != null ? !uuid.equals(image.uuid) : image.uuid != null);

    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (ratio != null ? ratio.hashCode() : 0);
        result = 31 * result + (int) (localId ^ (localId >>> 32));
        result = 31 * result + (file != null ? file.hashCode() : 0);
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + state;
        return result;
    }

    @Override
    public String toString() {
        return "Image{" +
                "uuid='" + uuid + '\'' +
                ", url='" + url + '\'' +
                ", urlScheme='" + urlScheme + '\'' +
                ", ratio=" + ratio +
                ", pending=" + pending +
                ", sizes=" + sizes +
                ", localId=" + localId +
                ", file=" + file +
                ", thumb=" + thumb +
                ", state=" + state +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null files become empty strings so the reader can tell them apart by length. The write order
     * must match the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String filePath = "";
        String thumbPath = "";
        if (file != null) filePath = file.getPath();
        if (thumb != null) thumbPath = thumb.getPath();
        dest.writeString(uuid);
        dest.writeString(url);
        dest.writeString(urlScheme);
        dest.writeValue(ratio);
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeSerializable(sizes);
        dest.writeLong(localId);
        dest.writeInt(state);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(filesize);
        dest.writeString(filePath);
        dest.writeString(thumbPath);
    }

    /**
     * Delegates to getImageUrl(int), so a local thumb is preferred over remote URLs.
     */
    @Override
    public String getAttachmentThumbnail(int width) {
        return getImageUrl(width);
    }

    /**
     * ratio is height as a percentage of width, so a width of 400 with a ratio of 75 gives 300.
     */
    @Override
    public int getHeight(int width) {
        return (int) (width * (ratio / 100));
    }

    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    @Override
    public Image get() {
        return this;
    }
}
