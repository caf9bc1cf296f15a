package app.common.core.notify.alarm

import android.content.res.Resources
import photo.and.video.collage.R
import kotlin.random.Random

/**
 * Picks the text of the next local promo notification from the localized lists in resources.
 * Titles and texts are paired by index.
 */
object NotificationFactory {

    class Notification(private val title: String, private val text: String) {
        fun title() = title
        fun text() = text
    }

    fun createNotification(resources: Resources): Notification {
        val titles = resources.getStringArray(R.array.notify_titles)
        val texts = resources.getStringArray(R.array.notify_texts)
        val index = Random.nextInt(minOf(titles.size, texts.size))
        return Notification(titles[index], texts[index])
    }
}
