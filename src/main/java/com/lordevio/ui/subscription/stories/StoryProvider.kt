package com.lordevio.ui.subscription.stories

import photo.and.video.collage.R

/**
 * The header stories in order. Next after the last one and previous before the first one wrap
 * around, matching StoriesView, which cycles through the same count.
 */
class StoryProvider {

    private val stories = listOf(
        Story(R.string.subscription_story_title_1, R.drawable.subscription_story_back_1, R.drawable.subscription_story_center_1),
        Story(R.string.subscription_story_title_2, R.drawable.subscription_story_back_2, R.drawable.subscription_story_center_2),
        Story(R.string.subscription_story_title_3, R.drawable.subscription_story_back_3, R.drawable.subscription_story_center_3),
        Story(R.string.subscription_story_title_4, R.drawable.subscription_story_back_4, R.drawable.subscription_story_center_4)
    )

    private var index = 0

    fun currentStory(): Story = stories[index]

    fun nextStory(): Story {
        index = (index + 1) % stories.size
        return currentStory()
    }

    fun previousStory(): Story {
        index = (index - 1 + stories.size) % stories.size
        return currentStory()
    }
}
