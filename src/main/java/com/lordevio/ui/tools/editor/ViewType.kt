package com.lordevio.ui.tools.editor

/** Kinds of overlay view EditorView creates. */
enum class ViewType {
    TEXT, IMAGE
}
