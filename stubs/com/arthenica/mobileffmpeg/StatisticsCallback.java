// Stand-in for the mobile-ffmpeg library's StatisticsCallback (not served for the JVM).
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics newStatistics);
}
