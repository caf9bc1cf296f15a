package com.lordevio.core.ffmpeg.entity

import app.ffmpeg.command2.FfmpegJob

/**
 * CommandQueue matches commands by id. status and percent are mutated in place by the queue.
 * segmentProgress and segmentCount only affect progress when hasStepIndex is true.
 */
class FfmpegCommand(
        val type: CommandType,
        val cmd: Array<String>,
        val durationMs: Long,
        val inputPath: String? = null,
        val outputPath: String? = null,
        val hasStepIndex: Boolean = false,
        val stepIndex: Int = 0,
        val segmentProgress: Int = 0,
        val segmentCount: Int = 0,
        val id: Long = IdGenerator.nextId(),
        var status: CommandStatus = CommandStatus.Preparing,
        var percent: Int = 0,
        val parent: FfmpegJob
) {

    enum class CommandType {
        Cut,
        Merge,
        Collage,
        Speeds,
        Reverse,
        Music,
        Segment,
        ReverseSegment,
        ConcatSegment,
        BatchReverse,
        Filters,
        StopMotion,
        Mute
    }

}
