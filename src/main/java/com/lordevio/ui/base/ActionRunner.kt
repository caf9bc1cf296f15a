/*
 * Runs each emitted lambda directly on whatever thread calls accept.
 */
package com.lordevio.ui.base

import io.reactivex.functions.Consumer

/**
 * Acts as the success consumer for the posted-action stream in BaseActivity.
 */
internal class ActionRunner : Consumer<() -> Unit> {

    override fun accept(t: () -> Unit) {
        t()
    }

    companion object {
        val instance = ActionRunner()
    }
}
