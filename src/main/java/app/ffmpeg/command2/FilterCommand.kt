/*
 * Prepares a filter job that gives ffmpeg no arguments. Construction enables every FrameProperty
 * in the processing data and wraps all properties in a RangedFilter sized to the input's duration.
 * createComposer separately decides whether an output size is set. Since buildArgs returns an
 * empty array, the work is carried by filter and the composer.
 */
package app.ffmpeg.command2

import android.net.Uri
import app.log.SizeRounder
import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.FilterItem
import com.lordevio.core.filter.composer.TargetSize
import com.lordevio.ui.edit.player.property.RangedFilter
import com.lordevio.ui.App
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData

class FilterCommand(
    input: String,
    output: String,
    private val data: ToolsProcessingData
) : TimedJob(input, output) {

    val filter: BaseEffect

    init {
        val duration = VideoMetadata.getDuration(input, 0L)
        val properties = data.getAllProperties()
        properties.forEach { prop ->
            if (prop is FrameProperty) {
                prop.enabled = true
            }
        }
        // The cast is unchecked. Every property is assumed to be a FilterItem, and a wrong
        // element fails only where it is used.
        @Suppress("UNCHECKED_CAST")
        filter = RangedFilter(properties as List<FilterItem>, duration)
    }

    override fun buildArgs(): Array<String> = emptyArray()

    override val type: FfmpegCommand.CommandType
        get() = FfmpegCommand.CommandType.Filters

    fun createComposer(): TargetSize? {
        val context = App.getAppContext()
        val mediaSize = VideoMetadata.getVideoSize(
            context,
            Uri.parse(inputPath)
        )
        val resolutionComposer =
            if (data.width != 0 && data.height != 0 && mediaSize.x < data.width && mediaSize.y < data.height) {
                TargetSize(
                    SizeRounder.roundDownToEven(data.width),
                    SizeRounder.roundDownToEven(data.height)
                )
            } else {
                null
            }
        return resolutionComposer
    }
}
