package com.lordevio.ui.common.widget.decoration

import com.lordevio.core.items.Font

class FontPackHeaderDecoration(fonts: List<Font>, spacing: Float) :
    PackHeaderDecoration(fonts.map { it.pack }, spacing)
