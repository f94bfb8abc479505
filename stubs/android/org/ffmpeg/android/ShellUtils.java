/*
 * Stand-in for ShellUtils of the ffmpeg Android wrapper (org.ffmpeg.android), which is not served
 * here. It is not the real library: it only holds the callback interface the app implements.
 */
package org.ffmpeg.android;

public class ShellUtils {

    /** Receives the transcoder's output lines and, last, its exit value. */
    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }
}
