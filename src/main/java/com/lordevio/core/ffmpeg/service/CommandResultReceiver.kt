/*
 * Carries command results from the processing service to a screen through LocalBroadcastManager,
 * keyed by a command id. The sending side also saves success and error results in the app's
 * command state store, so register can replay a result that finished before the screen started
 * listening. Each receiver instance passes on only intents whose id matches its own and turns them
 * into ResultListener calls.
 */
package com.lordevio.core.ffmpeg.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lordevio.ui.App
import photo.and.video.collage.R

class CommandResultReceiver(
  private val commandId: Long,
  private val listener: ResultListener
) : BroadcastReceiver() {

   companion object ResultBroadcaster {

      fun register(context: Context, listener: ResultListener, id: Long): BroadcastReceiver? {
         val intentFilter = IntentFilter()
         intentFilter.addAction("action.ACTION_CMD_RESULT_SUCCESS")
         intentFilter.addAction("action.ACTION_CMD_RESULT_ERROR")
         intentFilter.addAction("action.ACTION_CMD_RESULT_PROGRESS")

         val store = App.getCommandStateStore()
         // A replayed result returns null, so the caller has nothing to unregister, and unregister
         // accepts that null.
         val state = store.getState()
         // A result already stored for this id is delivered directly instead of registering
         if (state != null && state.timeMs == id) {
            // isActive selects success with the stored message; otherwise the stored code is
            // passed on as an error.
            if (state.isActive) {
               listener.onSuccess(state.message)
            } else {
               listener.onError(state.code)
            }
         } else {
            // A stored state for another id is dropped before listening begins.
            store.clear()
            val broadcaster = CommandResultReceiver(id, listener)
            LocalBroadcastManager.getInstance(context)
              .registerReceiver(broadcaster, intentFilter)
            return broadcaster
         }
         return null
      }

      fun unregister(context: Context, receiver: BroadcastReceiver?) {
         if (receiver == null) return
         LocalBroadcastManager.getInstance(context).run {
            unregisterReceiver(receiver)
         }
      }

      fun sendSuccess(context: Context, id: Long, output: String?) {
         // Saving before broadcasting lets a later register for the same id receive this result.
         App.getCommandStateStore().saveOutput(id, output)
         LocalBroadcastManager.getInstance(context).run {
            sendBroadcast(Intent("action.ACTION_CMD_RESULT_SUCCESS").apply {
               putExtra("key.ID", id)
               putExtra("key.OUTPUT", output)
            })
         }
      }

      fun sendError(context: Context, id: Long, error: Int) {
         App.getCommandStateStore().saveError(id, error)
         LocalBroadcastManager.getInstance(context).run {
            sendBroadcast(Intent("action.ACTION_CMD_RESULT_ERROR").apply {
               putExtra("key.ID", id)
               putExtra("key.ERROR", error)
            })
         }
      }

      /**
       * Progress is only broadcast, never stored, so it is not replayed by register.
       */
      fun sendProgress(
        context: Context, id: Long, progress: Int,
        numPart: Int, countParts: Int
      ) {
         LocalBroadcastManager.getInstance(context).run {
            sendBroadcast(Intent("action.ACTION_CMD_RESULT_PROGRESS").apply {
               putExtra("key.ID", id)
               putExtra("key.PROGRESS_VALUE", progress)
               putExtra("key.PROGRESS_NUM_PART", numPart)
               putExtra("key.PROGRESS_COUNT_PART", countParts)
            })
         }
      }
   }

   override fun onReceive(context: Context?, intent: Intent?) {
      // Intents without an id read as -1 and are skipped, as are results for other commands.
      if (intent == null || intent.getLongExtra("key.ID", -1) != commandId) return
      when (intent.action) {
         "action.ACTION_CMD_RESULT_SUCCESS" -> listener.onSuccess(intent.getStringExtra("key.OUTPUT"))
         "action.ACTION_CMD_RESULT_PROGRESS" -> listener.onProgress(
           intent.getIntExtra("key.PROGRESS_VALUE", -1),
           intent.getIntExtra("key.PROGRESS_NUM_PART", -1),
           intent.getIntExtra("key.PROGRESS_COUNT_PART", -1)
         )
         "action.ACTION_CMD_RESULT_ERROR" -> listener.onError(
           intent.getIntExtra("key.ERROR", R.string.error_unknown))
      }
   }

   interface ResultListener {
      fun onProgress(progress: Int, part: Int, countParts: Int)
      fun onError(code: Int)
      fun onSuccess(path: String?)
   }
}
