// Stand-in for the mobile-ffmpeg library's LogCallback (not served for the JVM).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
