/*
 * Holds one playback sample; Debugger uses bitrate when it is nonzero, otherwise it derives kbps
 * from the two byte rates.
 */
package com.velreto.library;

public class MediaInfo {
    public int videoBytesPerSecond = 0;
    public int audioBytesPerSecond = 0;

    public double bitrate =  0.0;
    public double bufferTime = 0.0;
    public double bufferTimeMax = 0.0;
    public double timeS = 0.0;
    public double bufferLength = 0.0; // buffer length in seconds.
    public double currentFPS = 0.0; // frames per second.
}
