package com.lordevio.ui.base

import io.reactivex.functions.Consumer

/**
 * Error consumer for the posted-action stream in BaseActivity.
 */
internal class ErrorPrinter : Consumer<Throwable> {

    /**
     * Prints the throwable's stack trace and does not rethrow it.
     */
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

    companion object {
        val instance = ErrorPrinter()
    }
}
