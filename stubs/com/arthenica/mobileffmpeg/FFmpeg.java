// Stand-in for the mobile-ffmpeg library's FFmpeg (an Android library with native code, not served
// for the JVM). It runs the machine's ffmpeg program (/usr/bin/ffmpeg, or the one named by the
// system property "ffmpeg.path") with the same argument array on a worker thread, turns its
// "-progress" output into Statistics for Config's callback, and reports the program's exit code.
// cancel() stops the process and reports RETURN_CODE_CANCEL.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong nextExecutionId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Map<Long, Boolean> cancelled = new ConcurrentHashMap<>();

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = nextExecutionId.incrementAndGet();
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"));
        command.addAll(Arrays.asList("-nostdin", "-hide_banner", "-loglevel", "error", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        final Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (Exception e) {
            e.printStackTrace();
            new Thread(() -> callback.apply(executionId, 1), "ffmpeg-" + executionId).start();
            return executionId;
        }
        running.put(executionId, process);
        final Thread log = drain(process.getErrorStream(), executionId);
        Thread worker = new Thread(() -> {
            int returnCode;
            try {
                readProgress(process.getInputStream(), executionId);
                returnCode = process.waitFor();
                // the whole log reaches the log callback before the result does
                log.join();
            } catch (Exception e) {
                returnCode = 1;
            }
            running.remove(executionId);
            if (cancelled.remove(executionId) != null) returnCode = Config.RETURN_CODE_CANCEL;
            callback.apply(executionId, returnCode);
        }, "ffmpeg-" + executionId);
        worker.start();
        return executionId;
    }

    public static void cancel(long executionId) {
        Process process = running.get(executionId);
        if (process != null) {
            cancelled.put(executionId, Boolean.TRUE);
            process.destroy();
        }
    }

    /** Reads "key=value" blocks; each block ends with a "progress=" line. */
    private static void readProgress(InputStream stream, long executionId) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        int frame = 0;
        long timeUs = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            try {
                if (key.equals("frame")) frame = Integer.parseInt(value);
                else if (key.equals("out_time_us")) timeUs = Math.max(0, Long.parseLong(value));
            } catch (NumberFormatException ignored) {
                // "N/A" before the first frame is written
            }
            if (key.equals("progress")) {
                Config.statistics(new Statistics(executionId, frame, (int) (timeUs / 1000)));
            }
        }
    }

    /** ffmpeg's log goes to standard error; each line goes to Config's log callback and is echoed. */
    private static Thread drain(final InputStream stream, final long executionId) {
        Thread thread = new Thread(() -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    System.err.println("ffmpeg[" + executionId + "]: " + line);
                    Config.log(new LogMessage(executionId, line));
                }
            } catch (Exception ignored) {
                // the process was stopped
            }
        }, "ffmpeg-log-" + executionId);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
