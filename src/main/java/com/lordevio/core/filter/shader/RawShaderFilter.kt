/*
 * Reads the fragment shader's source text from a raw resource and passes it to
 * TimedFragmentFilter's constructor. readShader sits in the companion object so that it can run
 * before the superclass is built.
 */
package com.lordevio.core.filter.shader

import android.content.Context
import androidx.annotation.RawRes
import com.lordevio.core.filter.preset.TimedFragmentFilter

/**
 * A timed effect whose fragment shader is a raw resource.
 */
open class RawShaderFilter(context: Context, @RawRes shaderRes: Int) :
    TimedFragmentFilter(readShader(context, shaderRes)) {

    companion object {
        fun readShader(context: Context, @RawRes shaderRes: Int): String =
            context.resources.openRawResource(shaderRes).bufferedReader().use { it.readText() }
    }
}
