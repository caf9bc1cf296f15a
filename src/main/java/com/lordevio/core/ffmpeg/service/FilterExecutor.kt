/*
 * Renders a Filters command by running a FilterComposer from the command's input path to its
 * output path, using the effect from its FilterCommand parent. Composer callbacks are mapped onto
 * the CommandListener, and the latest composer is kept so cancel can stop it.
 */
package com.lordevio.core.ffmpeg.service

import android.content.Context
import app.ffmpeg.command2.FilterCommand
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.FfmpegError
import com.lordevio.core.filter.composer.FilterComposer
import com.lordevio.ui.edit.player.property.FilterPool

class FilterExecutor(private val context: Context) {

   private var composer: FilterComposer? = null

   fun cancel() {
      composer?.cancel()
   }

   fun execute(command: FfmpegCommand, listener: CommandListener) {
      // onStart is sent before the composer is built, so a null path or a parent of the wrong type
      // throws after it.
      listener.onStart(command)

      val composer = FilterComposer(context, command.inputPath!!, command.outputPath!!)
         .also { composer = it }
      val filterCommand = command.parent as FilterCommand

      // setSize is skipped when createComposer returns null.
      filterCommand.createComposer()?.let { size ->
         composer.setSize(size.width, size.height)
      }

      composer.setEffect(filterCommand.filter)
      composer.setListener(object : FilterComposer.Listener {
         override fun onProgress(progress: Double) {
            listener.onProgress(command, toPercent(progress))
         }

         override fun onError(exception: Exception) {
            // A message containing "interrupted" (case-sensitive) means the run was cancelled, and
            // is reported as such.
            if (!exception.isInterrupted) {
               exception.printStackTrace()
               // Only real errors reset the shared FilterPool; a cancel leaves it as it is.
               FilterPool.instance.resetAll()
               listener.onFailure(command, exception, FfmpegError.fromThrowable(exception))
            } else {
               exception.printStackTrace()
               listener.onCancel(command)
            }
         }

         override fun onComplete() {
            listener.onComplete(command)
         }

         private val Exception.isInterrupted get() = (message ?: "")
           .contains("interrupted", ignoreCase = false)
      })

      composer.start()
   }

   /**
    * Truncates a 0..1 fraction, so 0.375 becomes 37.
    */
   fun toPercent(progress: Double): Int = (progress * 100).toInt()
}
