/*
 * Stand-in for Clip of the ffmpeg Android wrapper (org.ffmpeg.android), which is not served here.
 * It is not the real library: it only carries the fields the app reads and sets.
 */
package org.ffmpeg.android;

public class Clip {

    public String path;
    public int width;
    public int height;
    public int rotation;
    public String audioCodec;
    public String videoCodec;

    public Clip(String path) {
        this.path = path;
    }
}
