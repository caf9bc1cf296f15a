/*
 * Turns a Project into a CommandQueue of ffmpeg jobs, choosing the jobs by the project's
 * processing type. Cut, Merge and Collage get one prebuilt job. The other types become an ordered
 * list of CommandType values, which buildBatch hands to buildStep. buildStep turns the list into
 * jobs one at a time and feeds each job's output path in as the next job's input, so only the last
 * job writes to Directory.outputFile().
 */
package app.ffmpeg.command

import app.ffmpeg.command2.BatchReverseProcessor
import app.ffmpeg.command2.CollageJob
import app.ffmpeg.command2.ConcatJob
import app.ffmpeg.command2.CutCommand
import app.ffmpeg.command2.FfmpegJob
import app.ffmpeg.command2.FilterCommand
import app.ffmpeg.command2.MergeCommand
import app.ffmpeg.command2.MusicCommand
import app.ffmpeg.command2.MuteCommand
import app.ffmpeg.command2.ReverseProcessor
import app.ffmpeg.command2.SegmentProcessor
import app.ffmpeg.command2.SpeedCommand
import app.ffmpeg.command2.StopMotionProcessor
import app.mode.switchmap.Directory
import com.lordevio.core.ffmpeg.entity.CommandQueue
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.BatchReverse
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.ConcatSegment
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Cut
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Filters
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Merge
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Music
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Mute
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Reverse
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Segment
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.Speeds
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType.StopMotion
import com.lordevio.ui.router.Project
import com.lordevio.ui.router.Project.ProcessingType

object CommandPlanner {
    /**
     * Dispatches on project.processing. A processing type without a branch throws
     * IllegalArgumentException naming both the processing and project.type, and the id becomes the
     * returned queue's id.
     */
    fun plan(
        id: Long,
        project: Project,
    ): CommandQueue {
        return when (project.processing) {
            ProcessingType.Cut -> {
                buildCutBatch(id, project)
            }
            ProcessingType.Tools -> {
                buildToolsBatch(id, project)
            }
            ProcessingType.StopMotion -> {
                buildStopMotionBatch(id, project)
            }
            ProcessingType.Speed -> {
                buildSpeedBatch(id, project)
            }
            ProcessingType.Reverse -> {
                buildReverseBatch(id, project)
            }
            ProcessingType.CutReverse -> {
                buildCutReverseBatch(id, project)
            }
            ProcessingType.Merge -> {
                buildMergeBatch(id, project)
            }
            ProcessingType.Collage -> {
                buildCollageBatch(id, project)
            }
            else ->
                throw IllegalArgumentException(
                    "This processing \"${project.processing}\" " +
                        "and type \"${project.type}\" is not implemented yet",
                )
        }
    }

    /**
     * A single CutCommand over project.cutProcessing, which must be non-null or the !! throws; it
     * writes to a temp file rather than to Directory.outputFile().
     */
    private fun buildCutBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        return CommandQueue(
            id = id,
            builders = listOf(
                CutCommand(
                    output = Directory.tempFile(),
                    sources = project.cutProcessing!!,
                ),
            ),
        )
    }

    /**
     * The 5000 ms cut-off is strict: 4999 ms gives a single Reverse job, while 5000 ms gives the
     * three-step Segment, BatchReverse, ConcatSegment chain. Null sources count as 0 ms and so
     * take the one-pass path.
     */
    private fun buildReverseBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        // Short clips are reversed in one pass, longer ones segment by segment
        return if ((project.sources?.totalDurationMs ?: 0L) < 5000) {
            buildReverseOnlyBatch(id, project)
        } else {
            buildSegmentBatch(id, project)
        }
    }

    /**
     * Uses the same split as buildReverseBatch, but measured on cutProcessing and always led by
     * Cut. A 3000 ms cut gives Cut (index 0) and then Reverse (index 1, which writes the final
     * output); 5000 ms or more gives Cut, Segment, BatchReverse and ConcatSegment, numbered 0 to
     * 3.
     */
    private fun buildCutReverseBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val commands = arrayListOf<CommandType>()
        // Inside buildStep, Cut ignores the chained input and reads cutProcessing, so it can open
        // the chain even when the source path is null.
        commands.add(CommandType.Cut)

        val processing = project.cutProcessing!!

        if (processing.totalDurationMs < 5000) {
            commands.add(CommandType.Reverse)
        } else {
            commands.add(CommandType.Segment)
            commands.add(CommandType.BatchReverse)
            commands.add(CommandType.ConcatSegment)
        }
        return buildBatch(id, project, commands, startAtZero = true)
    }

    /**
     * Like buildCutBatch, but with one MergeCommand, also over cutProcessing and also written to a
     * temp file.
     */
    private fun buildMergeBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        return CommandQueue(
            id = id,
            builders = listOf(
                MergeCommand(
                    Directory.tempFile(),
                    project.cutProcessing!!,
                ),
            ),
        )
    }

    /**
     * Worked cases: properties plus tracks give [Filters, Music]; properties, no tracks and locked
     * give [Filters, Mute]; neither, but locked, gives [Mute]; neither and unlocked gives an empty
     * list, which buildBatch returns as an empty queue.
     */
    private fun buildToolsBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val processing = project.toolsProcessing!!
        val commands = arrayListOf<CommandType>()
        if (processing.hasProperties()) {
            commands.add(Filters)
        }

        if (processing.tracks.isNotEmpty()) {
            commands.add(Music)
        }

        // Mute only when no music track is added
        if ((
                commands.isEmpty() || commands.size == 1 && processing.hasProperties()
            ) && processing.locked
        ) {
            // Because && binds tighter than ||, the test reads (empty or exactly [Filters]) and
            // locked; tracks alone, which give [Music], never add Mute.
            commands.add(Mute)
        }
        return buildBatch(id, project, commands)
    }

    /**
     * An empty speed list gives an empty queue, and a null speedProcessing throws at the !!.
     */
    private fun buildSpeedBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val speeds = project.speedProcessing!!
        val commands = arrayListOf<CommandType>()
        if (speeds.isNotEmpty()) {
            commands.add(Speeds)
        }
        return buildBatch(id, project, commands)
    }

    private fun buildStopMotionBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val commands = arrayListOf<CommandType>()
        commands.add(StopMotion)
        return buildBatch(id, project, commands)
    }

    private fun buildReverseOnlyBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val commands = arrayListOf<CommandType>()
        commands.add(Reverse)
        return buildBatch(id, project, commands)
    }

    private fun buildSegmentBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val commands = arrayListOf<CommandType>()
        commands.add(Segment)
        commands.add(BatchReverse)
        commands.add(ConcatSegment)
        return buildBatch(id, project, commands, startAtZero = true)
    }

    private fun buildCollageBatch(
        id: Long,
        project: Project,
    ): CommandQueue {
        val processing = project.collageProcessing!!
        // Public collages go to the path of a file from Directory.Public and all others go to
        // Directory.outputFile(); this job is built directly, not through buildStep.
        val output = if (processing.isPublic) Directory.Public.file().path else Directory.outputFile()
        return CommandQueue(
            id = id,
            builders = listOf(
                CollageJob(
                    output = output,
                    data = processing,
                ),
            ),
        )
    }

    /**
     * The chain starts from the resolved source's single URI path, which may be null; each step
     * that reads input uses !!, so a null path throws at the first such step. Without startAtZero,
     * stepIndex stays null and no job's step fields are set.
     */
    private fun buildBatch(
        id: Long,
        project: Project,
        commands: ArrayList<CommandType>,
        startAtZero: Boolean = false,
    ): CommandQueue {
        return buildStep(
            project = project,
            input = project.resolveSource()?.singleUri?.path,
            stepIndex = if (startAtZero) 0 else null,
            commands = commands,
            builders = CommandQueue(id, arrayListOf()),
        )
    }

    // Consumes the command types one by one; each step reads the previous step's output
    // and only the last one writes to the final output file
    private fun buildStep(
        project: Project,
        input: String?,
        stepIndex: Int?,
        commands: ArrayList<CommandType>,
        builders: CommandQueue,
    ): CommandQueue {
        // The recursion makes one call per command type and stops once the list is empty; removeAt
        // empties the list that the caller passed in.
        if (commands.isEmpty()) return builders
        // Only the last remaining command gets the final output path. For example, with [Filters,
        // Mute], Filters reads the source and writes temp file A, and Mute reads A and writes
        // Directory.outputFile().
        val output = if (commands.size == 1) Directory.outputFile() else Directory.tempFile()
        val currentCommands = builders.builders

        val command: FfmpegJob? = when (commands.removeAt(0)) {
            // Segment and BatchReverse are not given the computed output path, yet that path still
            // becomes the next step's input; ConcatSegment receives it as input, together with
            // Directory.Reverse.directory() as dir.
            Segment -> SegmentProcessor(input!!, 4)

            Reverse -> ReverseProcessor(input!!, output)

            Speeds -> SpeedCommand(input!!, output, project.speedProcessing!!, Quality.HIGH)

            BatchReverse -> BatchReverseProcessor()

            ConcatSegment -> ConcatJob(input!!, output, dir = Directory.Reverse.directory())

            StopMotion -> StopMotionProcessor(output)

            Music -> MusicCommand(input!!, output, project.toolsProcessing!!.tracks)

            Filters -> FilterCommand(input!!, output, project.toolsProcessing!!)

            CommandType.Mute -> MuteCommand(input!!, output)

            Cut -> CutCommand(output, project.cutProcessing!!)

            Merge -> MergeCommand(output, project.cutProcessing!!)

            else -> null
        }
        // A null job adds nothing to the queue, but it still uses up a temp path and, when steps
        // are numbered, an index.
        if (stepIndex != null && command != null) {
            command.hasStepIndex = true
            // The step index is set from the step's position, so the first job gets 0.
            command.stepIndex = stepIndex
        }
        // Each step builds a new CommandQueue with the same id and the job appended, instead of
        // changing builders.
        val newBuilders =
            if (command != null) CommandQueue(
                builders.id,
                currentCommands.plus(command),
            ) else builders
        return buildStep(
            project = project,
            input = output,
            commands = commands,
            builders = newBuilders,
            stepIndex = stepIndex?.plus(1),
        )
    }
}
