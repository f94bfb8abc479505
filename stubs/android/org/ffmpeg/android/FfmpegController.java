/*
 * Stand-in for FfmpegController of the ffmpeg Android wrapper (org.ffmpeg.android), which is not
 * served here. It is not the real library and has no transcoder: it installs nothing, reads no
 * media information, and reports every processVideo as failed through the caller's ShellCallback
 * (a line saying so, then a non-zero exit value), so the caller's own failure path runs.
 */
package org.ffmpeg.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FfmpegController {

    /** Exit value reported for every run: no transcoder is present. */
    private static final int EXIT_NO_TRANSCODER = 127;

    private final File mBinaryFolder;

    public FfmpegController(Context context, File binaryFolder) throws IOException {
        mBinaryFolder = binaryFolder;
    }

    /** Nothing to install: this stand-in carries no ffmpeg binary. */
    public void installBinaries(Context context, boolean overwrite) {
    }

    /** Media information is unknown without ffmpeg: size and rotation stay 0. */
    public Clip getInfo(Clip in) throws IOException, InterruptedException {
        return new Clip(in.path);
    }

    /** Transcodes nothing; tells the callback so and ends with a non-zero exit value. */
    public void processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback sc)
            throws Exception {
        sc.shellOut("no transcoder: ffmpeg is not available (stand-in in " + mBinaryFolder + "), "
                + in.path + " is not processed");
        sc.processComplete(EXIT_NO_TRANSCODER);
    }
}
