/*
 * Static helpers for screen metrics, dp/pixel conversion, simple view animation, system bar
 * visibility, sampled bitmap decoding and saving images to shared storage. Display metrics feed
 * getBoundedScreenWidth. That width picks the image size that launchSaveImageDialog offers and
 * passes to saveRemoteImage, whose copy runs on an AsyncTask off the calling thread. The bitmap
 * path reads a file twice: getIdealSampleSize decodes only its bounds to choose a power-of-two
 * sample size, then decodeFile decodes the pixels with it. The class keeps no mutable state of its
 * own.
 */
package com.galtaren.webapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.ui.dialog.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Some utility methods that determine screen
 * size from the Activity's Context.
 */
public class GraphicsUtil {

    public static final int IMAGE_THUMB_SIZE = 1080;

    /**
     * Palette for generateColorFromString. A hash picks an entry by index, so reordering or
     * inserting entries changes the color assigned to every existing string.
     */
    private static final List<String> COLOR_CODES = Arrays.asList("#f92d73",
            "#ffcb00",
            "#48adf5",
            "#df391e",
            "#6400f3",
            "#9e00ff",
            "#0066df",
            "#ff6f12",
            "#786b5c",
            "#de4ad9");

    /**
     * Maps a string to a palette color deterministically, so the same input always gets the same
     * color. Example: "ab" hashes to 97 + 98 = 195, and 195 % 9 = 6 selects "#0066df". An empty
     * string hashes to 0 and gets the first entry.
     */
    public static final String generateColorFromString(String input) {
        int hash = generateHash(input);
        int colorCount = COLOR_CODES.size();
        int colorPosition = hash % (colorCount - 1); // gives us a value of 0 to 8 (0-indexed)
        String color = COLOR_CODES.get(colorPosition);
        return color;
    }

    /**
     * Sums the UTF-16 code units of the input, so anagrams such as "ab" and "ba" get the same
     * hash. A null input throws NullPointerException from toCharArray.
     */
    private static int generateHash(String input) {
        int hash = 0;
            for (char c : input.toCharArray()) {
                hash += (int) c;
            }
        return hash;
    }

    /**
     * Scales by density and rounds half up for non-negative values by adding 0.5 before the int
     * cast. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. Unlike getPixelsFromDp and
     * convertDpToPixel, the result is an int.
     */
    public static int getDpAsPixels( Context context, float valueDp )
    {
        return (int)( valueDp * context.getResources().getDisplayMetrics().density + 0.5f );
    }

    /**
     * The argument is in dp and the result is in pixels.
     */
    public static float getPixelsFromDp(Context context, int dp){
        // TypedValue.applyDimension with COMPLEX_UNIT_DIP multiplies by the display density and
        // returns an unrounded float.
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Divides the pixel value by the display density, so the result is in dp.
     */
    public static float getDpFromPixels(Context context, int pixels) {
        // No rounding is applied; for example, 300 px at density 2.0 gives 150.0 dp.
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static final int getScreenWidth(Context context){
        // Width in pixels of the default display as reported by Display.getSize. getScreenHeight
        // below follows the same steps for the y value.
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    public static float convertDpToPixel(Context context, float dp){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline; for example, 100 dp on a 480 dpi screen
        // gives 100 * 3.0 = 300 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(Context context, float px){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Inverse of convertDpToPixel: 300 px at 480 dpi gives 100 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static final int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    /**
     * Reads the theme's actionBarSize attribute as a pixel dimension, truncated to int. Returns 0
     * in four cases: the context is missing, the theme is missing, the styled attributes cannot be
     * obtained, or the theme does not define the attribute (the default passed to getDimension).
     */
    public static int calculateActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }

        Resources.Theme curTheme = context.getTheme();
        if (curTheme == null) {
            return 0;
        }

        TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (att == null) {
            return 0;
        }

        float size = att.getDimension(0, 0);
        // The TypedArray has to be recycled once read, so the value is copied into size first.
        att.recycle();
        return (int) size;
    }

    /**
     * Attribute list passed to obtainStyledAttributes; index 0 of the returned array is
     * actionBarSize. As a static field it is initialised when the class loads, before any method
     * can read it.
     */
    private static final int[] RES_IDS_ACTION_BAR_SIZE = { R.attr.actionBarSize };

    /**
     * Makes the view visible first so the 300 ms animation from alpha 0 to 1 can be seen. The
     * animation always starts from 0, whatever the view's current alpha.
     */
    public static void fadeIn(final View view){
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(300);
        fadeIn.start();
    }

    /**
     * Animates alpha from 1 to 0 over 300 ms and only then sets the view GONE, so it keeps its
     * place in layout while fading.
     */
    public static void fadeOut(final View view){
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.start();
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Moves the child to index 0 of its parent, which puts it first in drawing order so its
     * siblings draw over it. A view without a parent is left alone, and the parent must be a
     * ViewGroup for the cast.
     */
    public static void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    /**
     * Returns the screen width in pixels, but above 400 dp it is replaced by a fixed width that
     * includes a 16 dp deduction. Example: a 1080 px screen at density 2.625 is about 411 dp wide
     * and falls in the over-400 band, giving (400 - 16) * 2.625 = 1008 px. Screens of 400 dp or
     * less keep their full width.
     */
    public static int getBoundedScreenWidth(Context context) {
        // The chain below tests bands from widest down: over 700 dp gives 684 dp, over 650 dp
        // gives 534 dp, over 500 dp gives 484 dp and over 400 dp gives 384 dp. Each bound is
        // exclusive, so exactly 700 dp lands in the 650 band.
        int mScreenWidth = getScreenWidth(context);
        // clamp the width of media to a few fixed dp steps
        if(convertPixelsToDp(context, mScreenWidth) > 700) {
            mScreenWidth = (int) convertDpToPixel(context, 700 - 16);
        } else if(convertPixelsToDp(context, mScreenWidth) > 650) {
            mScreenWidth = (int) convertDpToPixel(context, 550 - 16);
        } else if(convertPixelsToDp(context, mScreenWidth) > 500){
            mScreenWidth = (int) convertDpToPixel(context, 500 - 16);
        } else if(convertPixelsToDp(context, mScreenWidth) > 400){
            mScreenWidth = (int) convertDpToPixel(context, 400 - 16);
        }
        return mScreenWidth;
    }

    //decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFile(File f, int requiredWidth, int requiredHeight){
        try {
            Bitmap b = null;
            // The first pass reads only the image bounds to pick inSampleSize. The file is then
            // opened again for the real decode, so it must still exist between the two reads.
            BitmapFactory.Options o = getIdealSampleSize(f, requiredWidth, requiredHeight);

            //Decode the bitmap with inSampleSize set
            FileInputStream in = new FileInputStream(f);
            try {
                // decodeStream returns null when the data cannot be decoded, so callers get null
                // both for that case and for a missing file.
                b = BitmapFactory.decodeStream(in, null, o);
            } finally {
                FileHelper.closeQuietly(in);
            }
            return b;
        } catch (FileNotFoundException e) {}
        // A missing file makes the bounds pass fall back to default options, then the open above
        // throws and null is returned here.
        return null;
    }

    /**
     * Decodes only the bounds of the file into o2 and returns a fresh Options object carrying just
     * the chosen inSampleSize, so the caller's decode allocates pixels. Example: for a 4000x3000
     * image with w=1000 and h=750, the scale doubles to 2 (2000x1500) and then 4 (1000x750). It
     * stops because 500 < 1000, giving inSampleSize 4 and a 1000x750 result.
     */
    public static BitmapFactory.Options getIdealSampleSize(File f, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        try {
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in,null,o2);
            } finally {
                FileHelper.closeQuietly(in);
            }

            //Find the correct scale value. It should be the power of 2.
            int scale=1;
            // Doubles only while halving again keeps both dimensions at or above the request. A
            // source already smaller than w by h keeps scale 1, and so does a failed bounds
            // decode, since it leaves outWidth at -1.
            while(o2.outWidth/scale/2>=w && o2.outHeight/scale/2>=h) {
                scale*=2;
            }
            o.inSampleSize = scale;
        } catch (FileNotFoundException e) {}
        return o;
    }

    public static BitmapFactory.Options getIdealSampleSize(int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds=true;

        //Find the correct scale value. It should be the power of 2.
        int scale=1;
        while(o2.outWidth/scale/2>=w && o2.outHeight/scale/2>=h)
            scale*=2;
        o.inSampleSize = scale;
        return o;
    }

    /**
     * Hides both the status and navigation bars while laying content out under them, and installs
     * a decor-view listener that forwards every visibility change to the caller's listener. When
     * the system clears the fullscreen flag, the listener resets the flags to LAYOUT_STABLE alone,
     * so the bars stay shown and content stops extending under them. Setting this listener
     * replaces any listener already on the decor view.
     */
    public static void hideSystemUI(Activity context, View.OnSystemUiVisibilityChangeListener listener) {
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        // Hide navigation bars - Tapping anywhere on the screen dismisses navigation bars.
        // Hide status bars

        final View mDecorView = context.getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                listener.onSystemUiVisibilityChange(visibility);
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        });
    }

    /**
     * Clears every hide and layout-under-bars flag, keeping only LAYOUT_STABLE. The listener
     * installed by either hide method stays attached.
     */
    public static void showSystemUI(Activity context) {
        final View mDecorView = context.getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Same flags and listener as hideSystemUI with IMMERSIVE_STICKY added. The listener's reset to
     * LAYOUT_STABLE replaces all flags, sticky included, so another call is needed to hide the
     * bars again.
     */
    public static void hideSystemUIImmersive(Activity context, View.OnSystemUiVisibilityChangeListener listener) {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        // Hide navigation bars - Tapping anywhere on the screen dismisses navigation bars.
        // Hide status bars

        final View mDecorView = context.getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                listener.onSystemUiVisibilityChange(visibility);
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        });
    }

    /**
     * Copies the image to Pictures/Galtaren on an AsyncTask. A null url does nothing. Any url
     * containing "http" is fetched over the network; anything else is read as a local file path.
     */
    public static void saveRemoteImage(final Context context, final String url, final String filenameSuffix) {
        if(url == null){ return; }
        // The naming, copy and media scan all run in doInBackground off the calling thread. There
        // is no onPostExecute, so the caller gets no result or error report.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Held as a field so the finally block can close it; it stays null if opening the
            // output file fails.
            public FileOutputStream output;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    InputStream is;
                    String fileName;
                    if(url.contains("http")){
                        Uri uri = Uri.parse(url);
                        List<String> parts = uri.getPathSegments();
                        // A remote name comes from the path segment two before "convert", or else
                        // the one just before "original". Example: segments [img, abc123, 800,
                        // convert, x] give 3 - 2 = 1, so the file becomes "abc123" + suffix +
                        // ".jpg". If neither marker is found, n becomes -2, get throws, and the
                        // catch below prints it without saving.
                        int n = parts.indexOf("convert") - 2;
                        if(n < 0){
                            n = parts.indexOf("original") - 1;
                        }
                        fileName = parts.get(n) + filenameSuffix + ".jpg";
                        is = new URL(url).openConnection().getInputStream();
                    } else{
                        is = new FileInputStream(url);
                        // Local copies get a name stamped to the millisecond, so repeated saves of
                        // the same path normally produce separate files.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
                        fileName = "galtaren_" + timeStamp + filenameSuffix + ".jpg";
                    }
                    String folder = Environment.DIRECTORY_PICTURES;
                    File imageFolder = new File(Environment.getExternalStoragePublicDirectory(folder), "Galtaren");
                    // The result of mkdirs is ignored. If the folder cannot be made, opening the
                    // output stream fails and the catch below handles it.
                    imageFolder.mkdirs();
                    File imageFile = new File(imageFolder, fileName);
                    try {
                        output = new FileOutputStream(imageFile);
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                    } finally {
                        // Both streams are closed whether or not the copy finished.
                        if (output != null)
                            output.close();
                        if (is != null)
                            is.close();
                    }
                    // Tell the media scanner about the new file so that it is immediately available to the user.
                    MediaScannerConnection.scanFile(context,
                            new String[]{imageFile.getPath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
                // Runs after the try, so the event is tracked whether or not the save succeeded.
                AnalyticsHelper.getInstance().track("Save image from timeline");
                return null;
            }
        };
        task.execute();
    }

    /**
     * Chooses a save dialog from the image's isFinal and isFullRes flags. A final full-resolution
     * image offers the original and a medium copy sized by getBoundedScreenWidth, with a file size
     * shown for each. A non-full-resolution image offers only the medium copy, with a message that
     * depends on whether the image is final. A non-final full-resolution image shows no dialog.
     */
    public static void launchSaveImageDialog(final Context context, final Image image){
        if(image.isFinal && image.isFullRes){
            MaterialDialog.ListCallbackSingleChoice customListener = new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    // Index 0 saves originalUrl with suffix "_original", index 1 saves the
                    // screen-fitted URL with "_medium", and any other index does nothing.
                    switch(i){
                        case 0:
                            GraphicsUtil.saveRemoteImage(context, image.originalUrl, "_original");
                            break;
                        case 1:
                            int mScreenWidth = GraphicsUtil.getBoundedScreenWidth(context);
                            GraphicsUtil.saveRemoteImage(context, image.getImageUrl(mScreenWidth), "_medium");
                            break;
                    }
                    return false;
                }
            };
            int mScreenWidth = GraphicsUtil.getBoundedScreenWidth(context);
            // The sizes shown are the original's filesize and that of the stored size closest to
            // the bounded screen width.
            MaterialDialog dialog = DialogHelper.makeSaveImageDialogWithOptions(context, image.filesize, image.getClosestSize(mScreenWidth).filesize, customListener);
            dialog.show();
        } else if(image.isFinal && !image.isFullRes){
            MaterialDialog.ListCallbackSingleChoice customListener = new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    // The selected index is ignored here; every selection saves the medium copy.
                    int mScreenWidth = GraphicsUtil.getBoundedScreenWidth(context);
                    GraphicsUtil.saveRemoteImage(context, image.getImageUrl(mScreenWidth), "_medium");
                    return false;
                }
            };
            int mScreenWidth = GraphicsUtil.getBoundedScreenWidth(context);
            MaterialDialog dialog = DialogHelper.makeSaveImageDialogWithoutOptions(context, R.string.save_photo_original_never_available, image.getClosestSize(mScreenWidth).filesize, customListener);
            dialog.show();
        } else if(!image.isFinal && !image.isFullRes){
            MaterialDialog.ListCallbackSingleChoice customListener = new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    int mScreenWidth = GraphicsUtil.getBoundedScreenWidth(context);
                    GraphicsUtil.saveRemoteImage(context, image.getImageUrl(mScreenWidth), "_medium");
                    return false;
                }
            };
            int mScreenWidth = GraphicsUtil.getBoundedScreenWidth(context);
            MaterialDialog dialog = DialogHelper.makeSaveImageDialogWithoutOptions(context, R.string.save_photo_original_not_yet_available, image.getClosestSize(mScreenWidth).filesize, customListener);
            dialog.show();
        }
    }

    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable){
        // View.setBackground exists from API 16, so earlier versions use setBackgroundDrawable.
        // The version check guards the newer call, hence the NewApi suppression.
        if(Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    @SuppressLint("NewApi")
    public static Drawable getDrawable(Context context, int drawableId){
        Drawable drawable;
        // From Lollipop the drawable is loaded with the context's theme so theme attributes it
        // references resolve; earlier versions use the theme-less overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(drawableId, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return drawable;
    }

}
