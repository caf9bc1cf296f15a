package app.common.android.config

/**
 * App-wide switches that a remote config would set. No remote config is reachable in this build,
 * so each switch answers its default.
 */
object AppConfig {
    /**
     * True: a tap on the watermark opens WatermarkCloseDialog. False sends the user straight to
     * the Pro screen.
     */
    fun isWatermarkDialogEnabled(): Boolean = true
}
