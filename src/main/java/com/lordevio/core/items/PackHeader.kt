/*
 * One section of a flat item list, given as a pack title with an inclusive start and end index.
 */
package com.lordevio.core.items

data class PackHeader(
        val title: String,
        val startIndex: Int,
        val endIndex: Int
) {
    companion object {

        // Groups consecutive items of the same pack into index ranges
        fun buildHeaders(items: List<PackItem>): List<PackHeader> {
            val headers = mutableListOf<PackHeader>()
            // Needs at least one item, since items[0] throws on an empty list; items without a
            // pack share one empty title and are grouped together.
            var packTitle = items[0].pack?.title ?: ""
            var startIndex = 0

            for (index in 1 until items.size) {
                val title = items[index].pack?.title ?: ""
                // A change of title closes the current range. For packs A, A, B the result is
                // (A,0,1) then (B,2,2), where the last range is added after the loop.
                if (packTitle != title) {
                    headers += PackHeader(packTitle, startIndex, index - 1)
                    packTitle = title
                    startIndex = index
                }
            }
            headers += PackHeader(packTitle, startIndex, items.size - 1)
            return headers.toList()
        }
    }
}
