// Stand-in for the mobile-ffmpeg library's Signal (not served for the JVM).
package com.arthenica.mobileffmpeg;

public enum Signal {
    SIGINT,
    SIGQUIT,
    SIGPIPE,
    SIGTERM,
    SIGXCPU
}
