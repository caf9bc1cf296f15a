/*
 * Runs a command's argument list through mobile-ffmpeg asynchronously and reports start, progress,
 * success, cancel or failure to a CommandListener. The statistics and log callbacks are set
 * globally on Config before each run, so they serve only the latest execution. The collected log
 * lines become the failure description. The execution id returned by executeAsync is what cancel
 * uses to stop the run.
 */
package com.lordevio.core.ffmpeg.service

import android.content.Context
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.LogCallback
import com.arthenica.mobileffmpeg.Signal
import com.arthenica.mobileffmpeg.StatisticsCallback
import app.ffmpeg.command.FfmpegCommands
import app.ffmpeg.command2.CollageJob
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.FfmpegError
import com.lordevio.core.ffmpeg.exception.FfmpegException

class FFmpegExecutor(val context: Context) {

   private val tag = FFmpegExecutor::class.java.name
   var startTime = 0L
      private set
   /**
    * A value of 0 means there is no run to cancel.
    */
   private var executionId: Long = 0L
   /**
    * Frame number from the previous statistics update, or -1 until the first update arrives.
    */
   var minFrame = -1

   fun cancel() {
      if (executionId != 0L) FFmpeg.cancel(executionId)
      executionId = 0L
   }

   fun execute(command: FfmpegCommand, listener: CommandListener) {
      val logs = ArrayList<String>()

      val collageCommand = command.parent as? CollageJob
      // A collage job with no data renders one frame to command.outputPath instead of running ffmpeg.
      if (collageCommand != null && collageCommand.data.videoItems.isEmpty()) {
         // onStart is not called on this path.
         val result = collageCommand.prepareFrame(command.outputPath!!)
         if (result != null) {
            listener.onComplete(command)
         } else {
            val throwable = Exception("Can't save")
            listener.onFailure(command, throwable, FfmpegError.fromThrowable(throwable))
         }
         return
      }

      minFrame = -1
      Config.enableStatisticsCallback(StatisticsCallback { newStatistics ->
         val msg = "Progress: frame: " + newStatistics.videoFrameNumber +
           ", time: " + newStatistics.time
         // The first update only records its frame. Later updates report progress when the frame
         // number has not gone backwards. With time 1500 and durationMs 6000, the percent is 1500
         // * 100 / 6000 = 25. A durationMs of 0 or less gives -1, and the line goes to the logs
         // instead.
         if (minFrame != -1 && newStatistics.videoFrameNumber >= minFrame) {
            val percent = if (command.durationMs > 0) (newStatistics.time * 100 / command.durationMs).toInt() else -1
            if (percent != -1) {
               listener.onProgress(command, percent)
            } else {
               logs.add(msg)
            }
         }
         minFrame = newStatistics.videoFrameNumber
      })
      // ffmpeg's own log lines feed describeJob and detectErrorType on failure.
      Config.enableLogCallback(LogCallback { message -> logs.add(message.text) })
      Config.ignoreSignal(Signal.SIGXCPU)
      startTime = System.currentTimeMillis()
      executionId = FFmpeg.executeAsync(command.cmd) { id, returnCode ->
         when (returnCode) {
            Config.RETURN_CODE_SUCCESS -> {
               Log.e("speed increase", "time: " + (System.currentTimeMillis() - startTime))
               Log.d(tag, "Success: " + FfmpegCommands.describeCommand(command))
               listener.onComplete(command)
            }
            // A run stopped through cancel() ends here and is reported as onCancel.
            Config.RETURN_CODE_CANCEL -> {
               listener.onCancel(command)
            }
            else -> {
               listener.onFailure(command, FfmpegException(FfmpegCommands
                 .describeJob(context, command, logs)), FfmpegCommands.detectErrorType(logs))
            }
         }
      }
      Log.d(tag, "Started: " + FfmpegCommands.describeCommand(command))
      // onStart is sent only after the run has been launched.
      listener.onStart(command)
   }
}
