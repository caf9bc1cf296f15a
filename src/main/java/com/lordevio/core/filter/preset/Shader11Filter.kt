/*
 * Preset passing App.context(), raw resource fragment_filter11 and asset path filter4.jpg to
 * AssetShaderFilter.
 */
package com.lordevio.core.filter.preset

import com.lordevio.core.filter.shader.AssetShaderFilter
import com.lordevio.ui.App
import photo.and.video.collage.R

class Shader11Filter : AssetShaderFilter(App.context(), R.raw.fragment_filter11, "resources/filters/filter4.jpg")
