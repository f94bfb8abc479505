package com.galtaren.webapp.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.tape.Task;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CameraHandler;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.io.IOException;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Transcodes the video with ffmpeg, then uploads the result, falling back to the untranscoded
 * internal copy.
 */
public class VideoUploadTask extends UploadTask<File> implements Task<UploadCallback>, Callback<Boolean> {

	private static final int TARGET_WIDTH = 640;
	private UploadCallback uploadCallback;
	private File processedVideoFile;

	public VideoUploadTask(String uuid, File payload) {
		super(uuid, payload);
	}

	public VideoUploadTask(String uuid, File payload, int retryLimit) {
		super(uuid, payload, retryLimit);
	}

	@Override
	public void execute(UploadCallback uploadCallback) {
		this.uploadCallback = uploadCallback;
		// execute returns at once; transcoding and the upload request both start from this
		// separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				processVideo(VideoUploadTask.this.uploadCallback);
			}
		}).start();
	}

	private void uploadVideo(File file) {
		GaltarenApiClient galtaren = buildApiClient();
		String id = getId();
		galtaren.uploadVideo(file, id, this);
	}

	@Override
	public void success(Boolean success, Response response) {
		String id = getId();
		uploadCallback.onSuccess(id, success);
		// processedVideoFile is set before uploadVideo runs. Whichever file was uploaded is
		// deleted; the source payload is kept.
		processedVideoFile.delete();
	}

	@Override
	public void failure(RetrofitError error) {
		String id = getId();
		if (processedVideoFile != null) {
			processedVideoFile.delete();
		}
		uploadCallback.onFailure(error, id, false);
	}

	private void processVideo(final UploadCallback uploadCallback) {
		/* Set up paths */
		Context context = getContext();
		File sourceFile = getPayload();
		File binaryFolder = new File(context.getApplicationInfo().dataDir);
		File copyMade = null;
		File outMade = null;

		/* Create FfmpegController object and install binaries necessary */
		try {
			/* Copy file to internal storage so FFMPEG can read it */
			final File localCopy = CameraHandler.createInternalCopy(context, sourceFile.getAbsolutePath());
			copyMade = localCopy;

			if (binaryFolder != null) {
				final FfmpegController fc = new FfmpegController(context, binaryFolder);
				fc.installBinaries(context, true);
				final File outFile = CameraHandler.createInternalVideoFile(context);
				outMade = outFile;
                
				Clip in = new Clip(localCopy.getAbsolutePath());
				Clip out = new Clip(outFile.getAbsolutePath());

				Clip info = fc.getInfo(in);
				// Keeps the source rotation so the output shows the same way.
				out.rotation = info.rotation;
				int oldWidth = info.width;
				int oldHeight = info.height;
                
				/* if video is bigger than 640, constrain dimensions */
				if ((info.rotation == 90 || info.rotation == 270) ? oldHeight > TARGET_WIDTH : oldWidth > TARGET_WIDTH) {
					/* if video needs to be rotated 90 or 270 degrees */
					if (info.rotation == 90 || info.rotation == 270) {
						// Rotated case, e.g. 1920x1080 at 90 degrees: ratio 1080/640 = 1.6875,
						// width round(1920/1.6875) = 1138, height 640.
						float ratioHeight = oldHeight / (float) TARGET_WIDTH;
						out.width = Math.round(oldWidth / ratioHeight);
						out.height = TARGET_WIDTH; 
					} else {
						// E.g. 1920x1080: ratio 3.0, output 640x360.
						float ratioWidth = oldWidth / (float) TARGET_WIDTH;
						out.width = TARGET_WIDTH;
						out.height = Math.round(oldHeight / ratioWidth);
					}
				} else {
					// Displayed widths of 640 or less keep their size.
					out.width = oldWidth;
					out.height = oldHeight;
				}

				/* select FFMPEG config */
				out.audioCodec = "copy";
				out.videoCodec = "libx264";

				// From here the callback owns both files.
				copyMade = null;
				outMade = null;
				fc.processVideo(in, out, true, new ShellUtils.ShellCallback() {

					@Override
					public void shellOut(String shellLine) {
						Cabin.log("FFMPEG", shellLine);
					}

					@Override
					public void processComplete(int exitValue) {
						// A zero exit code alone is not enough; the output file must also exist.
						if (exitValue == 0 && outFile.exists()) {
							/* ffmpeg succeeded and processed file exists */
                            processedVideoFile = outFile;
							uploadVideo(outFile);
							// The copy is removed once the request is handed off; the output file
							// stays until the request completes.
							localCopy.delete();
						} else {
							/* ffmpeg failed, upload original video file */
                            processedVideoFile = localCopy;
							uploadVideo(localCopy);
							AnalyticsHelper.getInstance().track("Uploaded original video - ffmpeg failed (Android)");
							outFile.delete();
						}
					}
				});
			}

		} 
        catch (IOException e) {
			e.printStackTrace();
			deleteIfPresent(copyMade, outMade);
			reportFailure(e);
		} catch (Exception e) {
			e.printStackTrace();
			deleteIfPresent(copyMade, outMade);
			reportFailure(e);
		}
	}

	private static void deleteIfPresent(File... files) {
		for (File file : files) {
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * A video that cannot be processed counts as a failed upload, reported on the main thread as
	 * Retrofit reports, so the service retries it up to its limit and the queue can drain.
	 */
	private void reportFailure(Exception e) {
		final RetrofitError error = RetrofitError.unexpectedError(getId(), e);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				failure(error);
			}
		});
	}
}
