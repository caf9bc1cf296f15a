/*
 * Receives editing and kill requests as intents and passes them to the injected CommandHandler on
 * the service's worker thread, one intent at a time. enqueueEditing and enqueueKill build intents
 * with the extras that onHandleIntent reads back.
 */
package com.lordevio.core.ffmpeg.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.lordevio.ui.App
import com.lordevio.ui.router.Project
import javax.inject.Inject

class CommandIntentService : IntentService("CodecIntentService") {

   companion object Launcher {

      fun enqueueEditing(context: Context, id: Long, project: Project) {
         Intent(context, CommandIntentService::class.java).run {
            putExtra("extra.ID", id)
            putExtra("extra.TYPE", "type.EDITING_DATA")
            putExtra("extra.DATA", project)
            context.startService(this)
         }
      }

      fun enqueueKill(context: Context) {
         Intent(context, CommandIntentService::class.java).run {
            putExtra("extra.TYPE", "type.KILL_PROCESS")
            context.startService(this)
         }
      }
   }

   @Inject
   lateinit var handler: CommandHandler

   /**
    * The handler is injected at construction, so it is set before any intent is handled.
    */
   init {
      App.getAppComponent().injectCommandIntent(this)
   }

   override fun onHandleIntent(intent: Intent?) {
      if (intent == null) return
      val type = intent.getStringExtra("extra.TYPE")
      // Any other type, or a missing one, throws IllegalArgumentException.
      when (type) {
         "type.KILL_PROCESS" -> {
            handler.stopProcessing()
         }
         "type.EDITING_DATA" -> {
            // A missing id reads as -1, and a missing project makes data!! throw.
            val id = intent.getLongExtra("extra.ID", -1)
            val data = intent.getParcelableExtra<Project>("extra.DATA")
            handler.startEditing(id, data!!)
         }
         else -> throw IllegalArgumentException("$type is not supported")
      }
   }
}
