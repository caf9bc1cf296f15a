/*
 * Lets a ViewGroup's children be iterated as a sequence, and each iteration starts a fresh index
 * at zero.
 */
package app.view.ext

import android.view.View
import android.view.ViewGroup

inline val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator() = childIterator
    }

val ViewGroup.childIterator: MutableIterator<View>
    get() = ChildIterator(this)

private class ChildIterator(private val viewGroup: ViewGroup) : MutableIterator<View> {
    private var index = 0

    override fun next() = viewGroup.getChildAt(index++) ?: throw IndexOutOfBoundsException()

    override fun hasNext() = index < viewGroup.childCount

    override fun remove() {
        // Steps the index back so the child that shifts into the freed slot comes next: removing A
        // from A, B, C leaves B next.
        viewGroup.removeViewAt(--index)
    }
}
