/*
 * Routes each command by type: Filters commands go to the filter executor and all others to the
 * ffmpeg executor. cancel stops both, whichever one is running.
 */
package com.lordevio.core.ffmpeg.service

import com.lordevio.core.ffmpeg.entity.FfmpegCommand

class CommandExecutor(
  private val ffmpegExecutor: FFmpegExecutor,
  private val glCommandExecutor: FilterExecutor
) {

   fun execute(command: FfmpegCommand, listener: CommandListener) {
      when (command.type) {
         FfmpegCommand.CommandType.Filters -> glCommandExecutor.execute(command, listener)
         else -> ffmpegExecutor.execute(command, listener)
      }
   }

   fun cancel() {
      ffmpegExecutor.cancel()
      glCommandExecutor.cancel()
   }
}
