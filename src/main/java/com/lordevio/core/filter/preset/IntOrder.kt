package com.lordevio.core.filter.preset

object IntOrder {

    // Returns 0 when the first value is larger, otherwise 1
    fun compareOrder(o1: Int, o2: Int): Int {
        // Equal values also give 1, the same as a smaller first value.
        return if (o1 > o2) 0
        else 1
    }
}
