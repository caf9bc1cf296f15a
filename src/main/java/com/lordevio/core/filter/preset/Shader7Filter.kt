/*
 * Preset that builds RawShaderFilter from raw resource fragment_filter7, using App.context().
 */
package com.lordevio.core.filter.preset

import com.lordevio.core.filter.shader.RawShaderFilter
import com.lordevio.ui.App
import photo.and.video.collage.R

class Shader7Filter : RawShaderFilter(App.context(), R.raw.fragment_filter7)
