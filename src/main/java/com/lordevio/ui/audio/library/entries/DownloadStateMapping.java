/*
 * Declares a final class with no members, so it holds no state or behavior.
 */
package com.lordevio.ui.audio.library.entries;

public final class DownloadStateMapping {
}
