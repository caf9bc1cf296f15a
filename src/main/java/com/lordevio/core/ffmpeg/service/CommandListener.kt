/*
 * Callbacks through which both executors report a command's run: start, percent progress, and an
 * end by cancel, completion, or failure with an FfmpegError type.
 */
package com.lordevio.core.ffmpeg.service

import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.FfmpegError

interface CommandListener {
   // Called when the execution was cancelled
   fun onCancel(command: FfmpegCommand)
   fun onStart(command: FfmpegCommand)
   fun onProgress(command: FfmpegCommand, progress: Int)
   fun onComplete(command: FfmpegCommand)
   fun onFailure(command: FfmpegCommand, throwable: Throwable, errorType: FfmpegError)
}
