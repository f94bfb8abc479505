/*
 * Static helpers for taking, picking and storing photos and videos with the camera and the media
 * store. The class holds no state, so each call works alone. The capture intent builders return
 * null unless some app can handle the action and an output file is given, so a destination file is
 * made first with one of the create* methods. The REQUEST_* codes are the ones getThumbnail checks
 * when the result comes back. The remaining helpers look up MediaStore ids by path, copy files
 * into app storage, fix or copy EXIF orientation, and get files indexed by the media scanner.
 */
package com.galtaren.webapp.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHandler {

	/**
	 * Request codes for startActivityForResult; only REQUEST_IMAGE_CAPTURE is checked by
	 * getThumbnail.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 1;
	public static final int REQUEST_GALLERY_PICK = 2;
	public static final int REQUEST_VIDEO_CAPTURE = 3;
	
	/**
	 * Same values as Activity.RESULT_OK and Activity.RESULT_CANCELED, so onActivityResult result
	 * codes compare directly.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	
	
	/**
	 * Returns null when no app handles image capture or when file is null; otherwise EXTRA_OUTPUT
	 * carries a file Uri so the camera writes the full image to that file.
	 */
	public static Intent getPhotoIntent(Context context, File file) {
		
		Intent mediaCaptureIntent = createPhotoIntent(context);
		if(mediaCaptureIntent != null && file != null) {
			mediaCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		} else {
			mediaCaptureIntent = null;
		}
		
		return mediaCaptureIntent;
	}
	
	/**
	 * The path is passed as the LIKE pattern itself, so % or _ in it match any characters; the _ID
	 * of the first matching row is returned, or -1 when the query returns null or no rows.
	 */
	public static long getVideoIdFromFilePath(String filePath, ContentResolver resolver) {
		
		long videoId;
		Uri videosUri = MediaStore.Video.Media.getContentUri("external");
		String[] projection = { MediaStore.Video.Media._ID };
		
		Cursor cursor = resolver.query(videosUri, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[] { filePath }, null);
		if(cursor != null && cursor.getCount() > 0) {
		    cursor.moveToFirst(); 
		    int videoIdIdx = cursor.getColumnIndex(projection[0]);
		    videoId = cursor.getLong(videoIdIdx); 
		    cursor.close();
		} else { 
			videoId = -1;
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return videoId;
	}
	
	/**
	 * Same lookup as for videos but against images, and a miss returns 0 here instead of -1.
	 */
	public static long getPhotoIdFromFilePath(String filePath, ContentResolver resolver) {
		
		long id = 0;

		Uri thumbnailUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID };
		Cursor cursor = resolver.query(thumbnailUri, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[] { filePath }, null);

		if (cursor != null) {
		    // moveToFirst is false on an empty cursor, leaving id at 0; the cursor is closed in
		    // both cases.
		    if (cursor.moveToFirst()) {
		        int idIdx = cursor.getColumnIndex(projection[0]);
		        id = cursor.getLong(idIdx);
		    }
		    cursor.close();
		}
		return id;
	}
	
	/**
	 * Same null rules as getPhotoIntent; recordingLength goes into EXTRA_DURATION_LIMIT, which
	 * MediaStore reads in seconds.
	 */
	public static Intent getVideoIntent(Context context, File file, int recordingLength) {
		
		Intent mediaCaptureIntent = createVideoIntent(context, recordingLength);
		if(mediaCaptureIntent != null && file != null) {
			mediaCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		} else {
			mediaCaptureIntent = null;
		}
		
		return mediaCaptureIntent;
	}
	
	/**
	 * Not checked with resolveActivity, so unlike the capture intents this never returns null.
	 */
	public static Intent getGalleryPickIntent(Context context) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		return photoPickerIntent;
	}
	
	private static Intent createPhotoIntent(Context context) {
		
		Intent mediaCaptureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// A null resolveActivity means no installed activity handles the action; returning null
		// lets callers skip startActivity, which would throw ActivityNotFoundException.
		if (mediaCaptureIntent.resolveActivity(context.getPackageManager()) == null) {
			mediaCaptureIntent = null;
		} 
		
		return mediaCaptureIntent;
	}
	
	/**
	 * Public and attaches no output file, so used alone it leaves the saving location to the
	 * camera app.
	 */
	public static Intent createVideoIntent(Context context, int recordingLength) {
		
		Intent mediaCaptureIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
		mediaCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordingLength);
		mediaCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		if (mediaCaptureIntent.resolveActivity(context.getPackageManager()) == null) {
			mediaCaptureIntent = null;
		} 
		return mediaCaptureIntent;
	}
	
	/**
	 * Returns null for any other request code, a result other than RESULT_OK, a null data intent
	 * or missing extras.
	 */
	public static Bitmap getThumbnail(Context context, int requestCode, int resultCode, Intent data) {

		Bitmap resultThumbnail = null;
		if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				resultThumbnail = (Bitmap) extras.get("data");
			}
		}
		return resultThumbnail;
	}
	
	public static String getImagePath(Uri uri, Activity activity){

		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here; the
		// DATA column of the first row is returned.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * The scan broadcast asks the media scanner to index the file, so it shows in the gallery and
	 * can then be found by the MediaStore lookups above.
	 */
	public static void updateAndroidGallery(Context context, String imagePath) {

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(imagePath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Returns null if the Pictures directory cannot be created. createTempFile appends random
	 * digits to the prefix, so two calls in the same second still get distinct names, e.g.
	 * galtaren_<timestamp>_<digits>.jpg.
	 */
	public static File createExternalImageFile() throws IOException {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "galtaren_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if(!storageDir.exists()) {
			if (!storageDir.mkdirs()) {
				return null;
			}
		}
		File file = File.createTempFile(imageFileName, ".jpg", storageDir);
		return file;
	}
	
	/**
	 * Also uses the Pictures directory and returns null when it cannot be made; with no trailing
	 * underscore the random digits follow the timestamp directly, e.g.
	 * galtaren_vid_<timestamp><digits>.mp4.
	 */
	public static File createExternalVideoFile() throws IOException {

		File movieFile = null;
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if(!storageDir.exists()) {
			if (!storageDir.mkdirs()) {
				return null;
			}
		}
		
		Logger.t("FFMPEGStuff").i("Create external video file");
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "galtaren_vid_" + timeStamp;
		movieFile = File.createTempFile(imageFileName, ".mp4", storageDir);
		return movieFile;
	}
	
	/**
	 * Only builds a File object under getFilesDir and creates nothing on disk; the millisecond
	 * timestamp keeps names apart, but two calls in the same millisecond give the same file.
	 */
	public static File createInternalVideoFile(Context context) throws IOException  {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		String imageFileName = ".galtaren_vid_" + timeStamp + "_";

		Logger.t("FFMPEGStuff").i("Create compressed video file");
		File newFile = new File(context.getFilesDir(), imageFileName + ".mp4");
		return newFile;
	}
	
	/**
	 * Copies from into a new ..._temp.mp4 file in getFilesDir; FileOutputStream replaces any file
	 * already at that name.
	 */
	public static File createInternalVideoFile(Context context, File from) throws IOException {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		String copyFileName = "galtaren_vid_" + timeStamp + "_temp";
		
		File newFile = new File(context.getFilesDir(), copyFileName + ".mp4");
		copyFile(from, newFile);
		
		return newFile;
	}
	
	/**
	 * The name comes from the source file, e.g. clip.mp4 becomes .clip.mp4_copy.mp4, so copying
	 * the same path again overwrites the earlier copy.
	 */
	public static File createInternalCopy(Context context, String filePath) throws IOException {

		File oldFile = new File(filePath);
		
		File newFile = new File(context.getFilesDir(), "." + oldFile.getName() + "_copy.mp4");
		Logger.t("FFMPEGStuff").i("Create copy of video file");
		copyFile(oldFile, newFile);
		
		return newFile;
	}

	/**
	 * Copies from into to in 1 KB chunks; both streams are closed, also when the copy fails.
	 */
	private static void copyFile(File from, File to) throws IOException {
		// Opened before the try, so if opening the output on the next lines fails, the finally
		// still closes this stream.
		InputStream in = new FileInputStream(from);
		OutputStream out = null;
		try {
			out = new FileOutputStream(to);

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
			    out.write(buf, 0, len);
			}
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 90 into getFilesDir under a name with no extension;
	 * write errors are logged rather than thrown, so the returned file may be missing or partial.
	 */
	public static File createInternalImageFile(Context context, Bitmap scaledBitmap) throws IOException {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		String imageFileName = "galtaren_" + timeStamp + "_";
		
		File f = new File(context.getFilesDir(), imageFileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);	       
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Cabin.log(4, "MediaProcessor", "Create Internal Image Exception [%s]", new Object[] { e.getLocalizedMessage() });
			e.printStackTrace();
		} finally {
		       try {
		           if (out != null) {
		               out.close();
		           }
		       } catch (Throwable ignore) {}
		}

		return f;

	}
	
	/**
	 * Rotates the image pixels in place and rewrites the same path; context is cast to Activity,
	 * and I/O or out-of-memory failures show a Toast, then the unchanged File object is returned.
	 */
	public static File forcePhotoOrintation(Context context, File file) {

		try {
			String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
			Cursor cur = ((Activity)context).managedQuery(Uri.parse(file.getAbsolutePath()), orientationColumn, null, null, null);
			int orientation = -1;
			if (cur != null && cur.moveToFirst()) {
				orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
			}
			// When the media store gives no value, EXIF is read, with 1 (no rotation) as the
			// default for a missing tag.
			if(orientation == -1) {
	            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
	            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			} 
            // Orientation 6 becomes 90 degrees, 3 becomes 180 and 8 becomes 270; any other value
            // leaves angle at 0 and the file is not rewritten.
            if (orientation != 1){
                int angle = 0;
                if (orientation == 6) {
                    angle = 90;
                } else if (orientation == 3) {
                    angle = 180;
                } else if (orientation == 8) {
                    angle = 270;
                }

                if (angle != 0){
                    Matrix mat = new Matrix();
                    mat.postRotate(angle);
                    FileInputStream bmpIn = new FileInputStream(file);
                    Bitmap bmp;
                    try {
                        // Decodes at full size with no sampling, which is why OutOfMemoryError is
                        // caught at the end.
                        bmp = BitmapFactory.decodeStream(bmpIn, null, null);
                    } finally {
                        bmpIn.close();
                    }
                    if (bmp == null) {
                        throw new IOException("Unable to decode image");
                    }
                    // filter set to true smooths the rotated pixels; for 90 or 270 the new bitmap
                    // has width and height swapped.
                    Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // The rotated image is written back as PNG at the original path.
                        correctBmp.compress(Bitmap.CompressFormat.PNG, 100, out); //Compression doesnt change anything when saving PNG
                    }  catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try{
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
		}catch (IOException e) {
			Log.e("CameraHandler", "-- Error in setting image");
			Toast.makeText(context, "-- Error in setting image", Toast.LENGTH_SHORT).show();
		}catch (OutOfMemoryError oom) {
			Toast.makeText(context, "-- OOM Error in setting image", Toast.LENGTH_SHORT).show();
			Log.e("CameraHandler", "-- OOM Error in setting image");
		}
		return file;
	}
	
	/**
	 * Returns 0 for a null file, unreadable EXIF or any orientation other than the three plain
	 * rotations.
	 */
	public static int getExifRotation(File file) {

		int rotation = 0;

		if(file != null) {
			try {
				ExifInterface exif = new ExifInterface(file.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				default:
					break;
				}
			} catch (IOException e){
				Log.e("Error getting Exif data", e.toString());
			}
		}

		return rotation;
	}

	/**
	 * Copies only the orientation tag; saveAttributes rewrites the destination, and true is
	 * returned only after it succeeds.
	 */
	public static boolean copyExifRotation(File sourceFile, File destFile){
		boolean copied = false;
		if (sourceFile != null && destFile != null) {
			try {
				ExifInterface exifSource = new ExifInterface(sourceFile.getAbsolutePath());
				ExifInterface exifDest = new ExifInterface(destFile.getAbsolutePath());
				String orientation = exifSource.getAttribute(ExifInterface.TAG_ORIENTATION);
				exifDest.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exifDest.saveAttributes();
				copied = true;
			} catch (IOException e) {
				Log.e("Error copying Exif data", e.toString());
			}
		}
		return copied;
	}

	/**
	 * ExifInterface reads the attributes when built, so the returned object keeps the source's
	 * orientation for setExifInterface even if the source file is rewritten later; null on null
	 * file or read failure.
	 */
	public static ExifInterface getExifInterface(File sourceFile) {
		ExifInterface sourceExif = null;
		if(sourceFile != null) {
			try {
				sourceExif = new ExifInterface(sourceFile.getAbsolutePath());
			} catch (IOException e) {
				Log.e("Error copying Exif data", e.toString());
				e.printStackTrace();
			}
		}
		return sourceExif;
	}

	public static boolean setExifInterface(ExifInterface exifSource, File destFile){
		boolean copied = false;
		if (exifSource != null && destFile != null) {
			try {
				ExifInterface exifDest = new ExifInterface(destFile.getAbsolutePath());
				String orientation = exifSource.getAttribute(ExifInterface.TAG_ORIENTATION);
				exifDest.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exifDest.saveAttributes();
				copied = true;
			} catch (IOException e) {
				Log.e("Error copying Exif data", e.toString());
			}
		}
		return copied;
	}

	/**
	 * Does not create the Pictures directory; copy failures are only printed, and the scan still
	 * runs on the target path.
	 */
	public static void saveCopyToPublic(Context context, final File mFile) {

		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		File copy = new File(storageDir, "temp_" + timeStamp + "_" + mFile.getName());
		Log.i("Queue", "Save copy of file to public [temp_" + timeStamp + "_" + mFile.getName() + "]");

		try {
			copyFile(mFile, copy);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Null MIME types let the scanner infer the type from the extension; no completion
		// callback is used.
		MediaScannerConnection.scanFile(context, new String[] { copy.getPath() }, null, null);
	}

}
