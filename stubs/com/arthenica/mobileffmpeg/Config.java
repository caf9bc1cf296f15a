// Stand-in for the mobile-ffmpeg library's Config (not served for the JVM): return codes and the
// global statistics and log callbacks that FFmpeg hands each progress report and log line to.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile StatisticsCallback statisticsCallback;
    private static volatile LogCallback logCallback;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** A separate ffmpeg process keeps its own signal handlers, so there is nothing to ignore here. */
    public static void ignoreSignal(Signal signal) {
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) callback.apply(statistics);
    }

    static void log(LogMessage message) {
        LogCallback callback = logCallback;
        if (callback != null) callback.apply(message);
    }
}
