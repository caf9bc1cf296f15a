/*
 * Turns a list of FfmpegJob builders into FfmpegCommand objects one at a time. The constructor
 * builds the first command, and each next() builds the command for the following builder. A
 * BatchReverse builder with items is replaced in place by those items when reached. Status and
 * progress updates find the stored command by id.
 */
package com.lordevio.core.ffmpeg.entity

import app.ffmpeg.command2.FfmpegJob
import app.ffmpeg.command2.BatchReverseProcessor

class CommandQueue(val id: Long, builders: List<FfmpegJob>) {

    /**
     * Set once from the initial builder count; after a batch expands, builders.size can be larger
     * than this.
     */
    val total = builders.size
    var builders = builders
        private set
    var commands = if (builders.isNotEmpty()) listOf(builders[0].toCommand()) else emptyList()
        private set

    private fun findCommand(command: FfmpegCommand): FfmpegCommand? {
        for (item in commands) {
            if (item.id == command.id) return item
        }
        return null
    }

    /**
     * True only when every builder has a command and all of them are Success; an empty queue
     * counts as finished.
     */
    val isFinished: Boolean
        get() = !(commands.size != builders.size || commands.firstOrNull { it.status != CommandStatus.Success } != null)

    fun next(): FfmpegCommand? {
        var result: FfmpegCommand? = null
        if (commands.size < builders.size) {
            val builder = builders[commands.size]
            val i = commands.size
            if (builder.type == FfmpegCommand.CommandType.BatchReverse) {
                val list = (builder as BatchReverseProcessor).items
                if (list.isEmpty()) {
                    result = builder.toCommand()
                    commands = commands + result
                } else {
                    // Replace the batch builder with the builders it expands to
                    val head = builders.subList(0, i)
                    val tail = if (i + 1 < builders.size) builders.subList(i + 1, builders.size) else emptyList()
                    // Example: with builders [A, B, C], B a batch of [x, y], and commands [a],
                    // builders become [A, x, y, C] and this call returns x's command; later calls
                    // return y, then C.
                    builders = head + list + tail
                    result = list[0].toCommand()
                    commands = commands + result
                }
            } else {
                result = builder.toCommand()
                commands = commands + result
            }

            return result
        } else return null

    }

    fun markError(command: FfmpegCommand) {
        findCommand(command)?.status = CommandStatus.Error
    }

    fun setProgress(command: FfmpegCommand, progress: Int) {
        findCommand(command)?.percent = progress
    }

    fun markProcessing(command: FfmpegCommand) {
        findCommand(command)?.status = CommandStatus.Processing
    }

    fun markSuccess(command: FfmpegCommand) {
        findCommand(command)?.status = CommandStatus.Success
    }


    /**
     * Returns [1-based step number, percent], or [0, 0] when the queue holds no commands, or null
     * when the command is not in the queue.
     */
    fun getProgress(command: FfmpegCommand): Array<Int>? =
            if (commands.isEmpty()) arrayOf(0, 0) else {
                val found = findCommand(command)

                if (found != null) {
                    if (found.hasStepIndex) {
                        if (found.segmentCount > 0) {


                            // Each of the segmentCount+1 parts is worth an equal share. Example:
                            // segmentCount 3, segmentProgress 1 and percent 50 give (0.25 + 0.125)
                            // * 100 = 37.5, which truncates to 37.
                            val total = ((found.segmentProgress / (found.segmentCount + 1f) + (found.percent / 100f) * (1f / (found.segmentCount + 1f)))) * 100f
                            arrayOf(found.stepIndex + 1, total.toInt())
                        } else {
                            arrayOf(found.stepIndex + 1, found.percent)
                        }
                    } else {
                        arrayOf(commands.indexOf(found) + 1, found.percent)
                    }
                } else null
            }
}
