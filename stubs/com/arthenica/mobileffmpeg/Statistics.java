// Stand-in for the mobile-ffmpeg library's Statistics (not served for the JVM): one progress
// report of a running ffmpeg program, read from its "-progress" output.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final long executionId;
    private final int videoFrameNumber;
    private final int time;

    public Statistics(long executionId, int videoFrameNumber, int time) {
        this.executionId = executionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public long getExecutionId() {
        return executionId;
    }

    /** Frames written so far. */
    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Output time reached so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
