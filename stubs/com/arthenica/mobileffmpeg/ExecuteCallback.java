// Stand-in for the mobile-ffmpeg library's ExecuteCallback (not served for the JVM).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
