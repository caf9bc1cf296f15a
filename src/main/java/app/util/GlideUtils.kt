/*
 * Adapts a Glide request to a lambda. The callback gets the resource once it is loaded, but load
 * failures and clearing are not reported.
 */
package app.util

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

inline fun <T> RequestBuilder<T>.intoCallback(crossinline cb: (T) -> Unit) {
    into(object: SimpleTarget<T>() {
        override fun onResourceReady(resource: T, transition: Transition<in T>?) {
            cb(resource)
        }
    })
}
