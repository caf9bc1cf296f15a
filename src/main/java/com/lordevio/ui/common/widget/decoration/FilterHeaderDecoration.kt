package com.lordevio.ui.common.widget.decoration

import com.lordevio.core.items.Filter

class FilterHeaderDecoration(filters: List<Filter>, spacing: Float) :
    PackHeaderDecoration(filters.map { it.pack }, spacing)
