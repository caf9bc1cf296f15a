/*
 * Drives one editing session at a time: a project is planned into a command queue, and its
 * commands run one after another through the executor, with each state change recorded in the
 * queue. Progress, final success and errors are broadcast under the queue id. When a run ends, the
 * session field, the switch mode and the stored command state are cleared. Each onComplete starts
 * the next command from inside the listener, so the chain advances only through callbacks.
 */
package com.lordevio.core.ffmpeg.service

import android.content.Context
import app.ffmpeg.command.CommandPlanner
import app.ffmpeg.command2.FilterCommand
import com.lordevio.core.ffmpeg.entity.CommandQueue
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.core.ffmpeg.entity.FfmpegError
import com.lordevio.core.ffmpeg.service.CommandResultReceiver.ResultBroadcaster
import com.lordevio.core.filter.composed.ComposedEffect
import com.lordevio.core.filter.group.GroupEffect
import app.log.FileCopier
import com.lordevio.core.mode.SwitchMode
import app.util.deleteFile
import com.lordevio.ui.App
import com.lordevio.ui.router.Project
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

class CommandHandler(
  private val context: Context,
  private val executor: CommandExecutor
) {

   /**
    * The active plan. It is null when idle, after a failure or cancel, or when planning threw. Its
    * id is compared in startEditing.
    */
   private var session: CommandQueue? = null

   fun stopProcessing() {
      cancelExecutor()
   }

   fun startEditing(id: Long, data: Project?) {
      // A repeated request for the running session's id is dropped. A null project leaves any
      // current run untouched.
      if (session?.id == id) return
      if (data != null) {
         // Any running command is stopped before the session is replaced.
         cancelExecutor()
         // A project the planner cannot handle is reported like an empty plan.
         session = try {
            CommandPlanner.plan(id, data)
         } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
         }
         resumeSession(id, data)
      }
   }

   private fun cancelExecutor() {
      executor.cancel()
   }

   private fun resumeSession(id: Long, data: Project) {
      val queue = session
      val command = queue?.commands?.firstOrNull()

      // A null plan, or one with no commands, ends at once with the unknown-error message, so
      // listeners still receive a result.
      if (command == null || queue == null) {
         FirebaseCrashlytics.getInstance().recordException(
           IllegalStateException("nothing execute"))
         ResultBroadcaster.sendError(context, id, FfmpegError.UNKNOWN.messageRes)
      } else {
         runCommand(data, queue, command)
      }
   }

   private fun runCommand(
     data: Project,
     queue: CommandQueue,
     command: FfmpegCommand
   ) {
      executor.execute(command, object : CommandListener {
         override fun onCancel(command: FfmpegCommand) {
            // A cancel clears the session and deletes the output, but unlike a failure it
            // broadcasts nothing.
            queue.markError(command)
            releaseSession(command)
         }

         override fun onStart(command: FfmpegCommand) {
            queue.markProcessing(command)
         }

         override fun onProgress(command: FfmpegCommand, progress: Int) {
            queue.setProgress(command, progress)
            // getProgress yields an array where index 1 is the percent and index 0 the part
            // number; they are passed to sendProgress in that order, with the queue total as the
            // part count.
            queue.getProgress(command)?.let { progresses ->
               ResultBroadcaster.sendProgress(
                 context, queue.id,
                 progresses[1],
                 progresses[0], queue.total
               )
            }
         }

         override fun onComplete(command: FfmpegCommand) {
            queue.markSuccess(command)
            applyReverse(command)
            // After the last success the mode is reset and this command's output path is broadcast
            // as the result. Otherwise the queue's next command is run with a fresh listener over
            // the same queue.
            when {
               queue.isFinished -> {
                  resetSession()
                  ResultBroadcaster.sendSuccess(context, queue.id, command.outputPath)
               }
               else -> {
                  queue.next()?.let { nextCommand ->
                     runCommand(data, queue, nextCommand)
                  }
               }
            }
         }

         override fun onFailure(
           command: FfmpegCommand,
           throwable: Throwable,
           errorType: FfmpegError
         ) {
            queue.markError(command)
            // The partial output at command.outputPath is deleted here.
            releaseSession(command)
            App.getAppComponent().appPreferences().recordFailure()
            App.getPushManager().cleanStart()
            FirebaseCrashlytics.getInstance().recordException(throwable)
            // The copy below writes to outputPath after releaseSession has deleted it. If the copy
            // succeeds, onComplete continues the queue as if the filter had run, and the error
            // broadcast is skipped.
            if (command.type == FfmpegCommand.CommandType.Filters) {
               // Filters commands are expected to carry a FilterCommand as parent, as
               // FilterExecutor also assumes.
               val filterCommand = command.parent as FilterCommand
               val filter = filterCommand.filter
               // needCopy is true for a bare ComposedEffect, or for a GroupEffect whose single
               // item holds one.
               val needCopy = filter is ComposedEffect
                 || (filter is GroupEffect
                 && filter.items.size == 1
                 && filter.items[0].filter is ComposedEffect)
               val inputPath = command.inputPath
               val outputPath = command.outputPath
               // For a lone composed effect a plain copy of the input counts as success
               if (needCopy && inputPath != null && outputPath != null) {
                  if (FileCopier.copyFile(inputPath, outputPath)) {
                     onComplete(command)
                     return
                  }
               }
            }
            ResultBroadcaster.sendError(context, queue.id, errorType.messageRes)
         }
      })
   }

   /**
    * A completed ConcatSegment command switches the mode to Reverse.
    */
   private fun applyReverse(command: FfmpegCommand) {
      if (command.type == FfmpegCommand.CommandType.ConcatSegment) {
         SwitchMode.Reverse.switchTo()
      }
   }

   /**
    * Used on cancel and failure. Besides dropping the session, it clears the mode and the stored
    * command state.
    */
   private fun releaseSession(command: FfmpegCommand) {
      session = null
      SwitchMode.clear()
      command.outputPath?.let { deleteFile(File(it)) }
      App.getCommandStateStore().clear()
   }

   /**
    * Used on full success. Unlike releaseSession, it keeps the output file.
    */
   private fun resetSession() {
      SwitchMode.run {
         reset()
         stop()
      }
      session = null
      App.getCommandStateStore().clear()
   }
}
