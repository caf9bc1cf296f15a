/*
 * Pixel width and height an export is scaled to.
 */
package com.lordevio.core.filter.composer

data class TargetSize(val width: Int, val height: Int)
