/*
 * Resolves an image or video Uri to something the app can use. The result is one of three things:
 * a file path from the media store, the content Uri of a copy inserted into the media store, or a
 * copy of the file in the cache directory. generateImageFromUri tries getRealPathFromURI first. If
 * that fails, it falls back to getImageUrlWithAuthority, which decodes the image and inserts it
 * through writeToTempImageAndGetPathUri. getVideoUrlWithAuthority copies the raw bytes instead of
 * decoding them.
 */
package com.galtaren.webapp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

	public static boolean generateImageFromUri(Context context, Uri uri) {

		String result;

		// contains("http") matches both http and https, and such Uris keep their path as is, with
		// no lookup.
		if (uri.getScheme() != null && uri.getScheme().contains("http")) {
			result = uri.getPath();
		} else {
			result = getRealPathFromURI(context, uri);
		}

		// A null media store path is retried by decoding the content, which also adds a new image
		// to the device's media store.
		if (result == null) {
			result = getImageUrlWithAuthority(context, uri);
		}

		if (result == null)
			return false;
		else
			return true;
	}

	public static String getImageUrlWithAuthority(Context context, Uri uri) {

		InputStream is = null;
		// Without an authority there is no provider to open, so null is returned.
		if (uri.getAuthority() != null) {
			try {
				is = context.getContentResolver().openInputStream(uri);
				Bitmap bmp = BitmapFactory.decodeStream(is);
				// decodeStream gives null when the bytes are not a decodable image.
				if (bmp == null)
					return null;
				Uri pathUri = writeToTempImageAndGetPathUri(context, bmp);
				return pathUri == null ? null : pathUri.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	public static Uri writeToTempImageAndGetPathUri(Context inContext,
			Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		// insertImage stores the bitmap under the title "Title" and returns the new entry's
		// content Uri as a string, or null if the insert fails.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	// Copies the content behind the uri into the cache directory and returns the copy's path
	public static String getVideoUrlWithAuthority(Context context, Uri uri) {

		InputStream is = null;
		File dir = context.getCacheDir();
		// getName drops any directory parts of the last segment, so the copy lands directly in the
		// cache directory.
		File file = new File(dir, new File(uri.getLastPathSegment()).getName());

		if (uri.getAuthority() != null) {
			try {
				is = context.getContentResolver().openInputStream(uri);
				OutputStream outputStream = new FileOutputStream(file);
				try {
					// write the inputStream to a FileOutputStream
					int read = 0;
					byte[] bytes = new byte[4096];

					// read returns -1 at end of stream, and each pass writes only the bytes
					// actually read into the 4096-byte buffer.
					while ((read = is.read(bytes)) != -1) {
						outputStream.write(bytes, 0, read);
					}
					outputStream.flush();

				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				} finally {
					try {
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The path is returned even when nothing was copied (no authority, the stream could not
		// be opened, or the copy failed and the partial file was removed).
		return file.getAbsolutePath();
	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			if (cursor != null) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
				// DATA column, and the catch below turns that into null.
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				// An empty cursor gives null.
				if (cursor.moveToFirst())
					return cursor.getString(column_index);
			}
			return null;

		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
