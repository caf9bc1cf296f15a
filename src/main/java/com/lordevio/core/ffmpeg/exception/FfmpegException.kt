package com.lordevio.core.ffmpeg.exception

/**
 * A failed ffmpeg run; the message describes the job (see FfmpegCommands.describeJob).
 */
class FfmpegException(message: String) : Exception(message)
