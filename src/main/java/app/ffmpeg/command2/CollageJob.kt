/*
 * Builds the ffmpeg arguments for a collage video. buildArgs may first render a frame image, then
 * lists each video item as an input, adds the frame as the last input, and passes in the graph
 * from buildFilterGraph. The graph draws a colored base canvas of the collage size, trims or loops
 * each input to length, scales and crops it into its rect, overlays the items in turn and last
 * centers the frame on top. buildArgs sets framePath and buildFilterGraph reads it, so the frame
 * must be prepared before the graph is built.
 */
package app.ffmpeg.command2

import app.log.CrashLogger
import app.log.SizeRounder
import app.mode.switchmap.Directory
import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand.CommandType
import com.lordevio.ui.collage.CollageRenderer
import com.lordevio.ui.collage.processing.CollageItem
import com.lordevio.ui.collage.processing.CollageProcessingData
import java.util.ArrayList
import kotlin.math.abs

class CollageJob(
        output: String,
        val data: CollageProcessingData
) : TimedJob(outputPath = output) {

    /**
     * Stays null until buildArgs saves the frame, and stays null if saving returns null. In that
     * case both the frame input and its overlay are skipped.
     */
    private var framePath: String? = null

    override val duration: Long
        get() = data.durationMs

    override val type: CommandType
        get() = CommandType.Collage

    override fun buildArgs(): Array<String> {


        if (data.needsFrame) {
            val path = Directory.Collage.imageFile().path
            this.framePath = prepareFrame(path)
        }


        CrashLogger.logMessage("framePath: $framePath")

        val items = data.videoItems
        val allHaveAudio = items.all { VideoMetadata.hasAudio(it.path) }

        val collageArgs = ArrayList<String>().apply {
            items.forEach { item ->
                add("-i")
                add(item.path)
            }
            if (data.needsFrame) {
                framePath?.let { path ->
                    add("-i")
                    add(path)
                }
            }
        }

        val args = ArrayList<String>().apply {
            add("-y")
            addAll(collageArgs)
            addAll(videoEncodeArgs)
            add("-filter_complex")
            add(buildFilterGraph())
            add("-map")
            add("[$OUT_FILTER]")
            add(outputPath)
        }
        return args.toTypedArray()
    }

    private fun buildFilterGraph(): String {
        val graph = StringBuilder()
        val items = data.videoItems

        //create base
        val baseDuration = formatSeconds(0)
        val containerDuration = data.durationMs

        //create base color
        val baseColor = data.baseColor
        val baseWidth = data.width
        val baseHeight = data.height
        // Base canvas is width×height in baseColor, then trimmed to 0..durationMs so the output lasts the
        // container duration.
        graph.append("color=s=${baseWidth}x$baseHeight:c=${baseColor}[baseColor];")

        //transform base color duration and set start pts
        graph.append("[baseColor]trim=$baseDuration:${formatSeconds(containerDuration)},setpts=(PTS-STARTPTS)[base];")

        //forEach container
        items.forEachIndexed { index, item ->

            //scale calculation
            val ratioString = "${SizeRounder.roundUpToEven(item.rect.width())}/${SizeRounder.roundUpToEven(item.rect.height())}"

            // Container size is the item rect scaled by item.scale and rounded up to even.
            val cWidth = SizeRounder.roundUpToEven(item.rect.width() * item.scale)
            val cHeight = SizeRounder.roundUpToEven(item.rect.height() * item.scale)

            //trim or repeat the input to the container duration
            val preScaleFilter = buildPreContainerFilter(index, item)

            // When the rect's ratio is wider than the input's iw/ih, the input is scaled to the
            // container width and the height follows as -2 (kept even). Otherwise the input is
            // scaled to the container height. For example, a 200x100 rect with a 640x480 input
            // gives 2 > 1.33, so the width becomes cWidth.
            val scaleWidth = "if(gt($ratioString,iw/ih),$cWidth,-2)"
            val scaleHeight = "if(gt($ratioString,iw/ih),-2,$cHeight)"
            val scaleFilter = "scale='$scaleWidth':'$scaleHeight'"

            //crop calculations to fit container
            val cropWidth = "if(gt($ratioString,iw/ih),iw/${item.scale},${SizeRounder.roundUpToEven(item.rect.width())})"
            // On the side chosen for scaling, the crop keeps the scaled size divided by
            // item.scale. The other side keeps the rounded rect size. The cut is centered and then
            // shifted by the offsets.
            val cropHeight = "if(gt($ratioString,iw/ih),${SizeRounder.roundUpToEven(item.rect.height())},ih/${item.scale})"
            // formatOffset flips the sign. For example, an offset of 20 gives "(iw-out_w)/2-20", -20
            // gives "+20", and 0 adds nothing.
            val cropX = "(iw-out_w)/2${formatOffset(item.offsetX)}"
            val cropY = "(ih-out_h)/2${formatOffset(item.offsetY)}"
            val cropFilter = "crop='$cropWidth':'$cropHeight':$cropX:$cropY"

            //resize container
            graph.append("${preScaleFilter}setpts=PTS-STARTPTS,$scaleFilter,$cropFilter[container$index];")
        }

        //select single image on last frame or loop
        val overlayFilter = if (data.loop) "overlay=eof_action=pass:repeatlast=0"
        else "overlay=eof_action=repeat:repeatlast=1"

        //forEach container
        items.forEachIndexed { index, item ->

            //container position
            val x = item.rect.left.toInt()
            val y = item.rect.top.toInt()

            //merge all containers on base
            when {
                // A single item overlays straight onto base as outFilter. With several items, item
                // 0 goes onto base as merge0, each middle item goes onto the previous merge, and
                // the last ends in outFilter. For example, 3 items give merge0, merge1 and
                // outFilter.
                items.size < 2 -> graph.append("[base][container$index]$overlayFilter:x=$x:y=$y[outFilter];")
                index == 0 -> graph.append("[base][container$index]$overlayFilter:x=$x:y=$y[merge$index];")
                index == items.size - 1 -> graph.append("[merge${index - 1}][container$index]$overlayFilter:x=$x:y=$y[outFilter];")
                else -> graph.append("[merge${index - 1}][container$index]$overlayFilter:x=$x:y=$y[merge$index];")
            }
        }

        if (data.needsFrame && framePath != null) {
            // The frame was added after all video inputs, so its input index equals items.size.
            val frameIndex = items.lastIndex + 1
            graph.append("[outFilter][$frameIndex:v]overlay=(W-w)/2:(H-h)/2[$OUT_FILTER]")
        } else {
            // Without a frame, the chain still ends at the OUT_FILTER label that buildArgs maps.
            graph.append("[outFilter]setpts=PTS-STARTPTS[$OUT_FILTER]")
        }

        return graph.toString()
    }

    private fun buildPreContainerFilter(index: Int, item: CollageItem): String {

        val filter = StringBuilder()

        //grab current duration
        val itemDuration = item.durationMs
        val needFullRepeat = data.loop
        val containerDuration = data.durationMs

        // The input is split and concatenated only when looping and the item is shorter than the
        // collage. Otherwise it is trimmed to its own duration.
        if (needFullRepeat && itemDuration < containerDuration) {

            // For example, a container of 10000 and an item of 3000 give repeatCount 3 and
            // leftspace 1000. The input splits into repeat0..repeat2, a 1 s trim becomes repeat3,
            // and concat joins 4 parts. With a container of 9000, leftspace is 0, repeatCount
            // drops to 2 and concat joins 3.
            var repeatCount = containerDuration / itemDuration
            var leftspace = containerDuration % itemDuration

            filter.append("[$index:v]split=$repeatCount")
            for (i in 0L until repeatCount) {
                if (i != repeatCount - 1) {
                    filter.append("[$index${REPEAT_SUFFIX}$i]")
                } else {
                    filter.append("[$index${REPEAT_SUFFIX}$i];")
                }
            }

            if (leftspace > 0) {
                filter.append("[$index:v]trim=${formatSeconds(0)}:${formatSeconds(leftspace)},setpts=(PTS-STARTPTS)[$index${REPEAT_SUFFIX}$repeatCount];")
            } else {
                repeatCount -= 1
            }

            // leftspace is reused here as the number of concat inputs, which is repeatCount + 1.
            leftspace = repeatCount + 1

            for (i in 0 until leftspace) {
                filter.append("[$index${REPEAT_SUFFIX}$i]")
            }

            // The string ends with the open label [preContainerN], so the caller appends setpts,
            // scale and crop directly to it.
            filter.append("concat=n=$leftspace:v=1:a=0[$PRE_CONTAINER_FILTER$index];[$PRE_CONTAINER_FILTER$index]")
        } else {
            filter.append("[$index:v]trim=${formatSeconds(0)}:${formatSeconds(itemDuration)},setpts=PTS-STARTPTS[$PRE_CONTAINER_FILTER$index];[$PRE_CONTAINER_FILTER$index]")
        }

        return filter.toString()
    }

    private fun formatOffset(value: Int) =
            if (value > 0) "-${abs(value)}"
            else if (value < 0) "+${abs(value)}"
            else ""

    /**
     * Renders the collage image at path through CollageRenderer and returns its result, which
     * buildArgs stores in framePath.
     */
    fun prepareFrame(path: String): String? {
        return CollageRenderer.saveCollage(data, path)
    }

    /**
     * Labels used inside the filter graph. OUT_FILTER is the label that buildArgs passes to -map.
     */
    companion object {
        const val PRE_CONTAINER_FILTER = "preContainer"
        const val OUT_FILTER = "out"
        const val REPEAT_SUFFIX = "repeat"


    }
}
