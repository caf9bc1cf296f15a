/*
 * Lists standard video sizes grouped by aspect ratio, each group ordered from largest to smallest,
 * and picks the first listed size whose ratio a frame matches and whose area it reaches.
 */
package app.log

enum class AspectRatio(
    private val width: Int,
    private val height: Int,
    private val aspectWidth: Int,
    private val aspectHeight: Int
) {
    WIDE1080(1920, 1080, 16, 9),
    WIDE900(1600, 900, 16, 9),
    WIDE720(1280, 720, 16, 9),
    WIDE480(854, 480, 16, 9),
    WIDE360(480, 360, 16, 9),
    WIDE250(352, 240, 16, 9),
    TV1920(1920, 1440, 4, 3),
    TV1024(1024, 768, 4, 3),
    TV960(960, 720, 4, 3),
    TV320(320, 240, 4, 3),
    SQUARE1440(1440, 1440, 1, 1),
    SQUARE720(720, 720, 1, 1),
    SQUARE360(360, 360, 1, 1),
    OTHER(360, 360, 1, 1);

    companion object {
        /**
         * Matches a ratio by integer division in either orientation. Example: 1280x720 gives 720/9
         * = 1280/16 = 80; WIDE1080 and WIDE900 have larger areas, so WIDE720 is returned. No match
         * gives OTHER.
         */
        fun findBestMatch(w: Int, h: Int): AspectRatio {
            for (ratio in AspectRatio.values().filter { it != OTHER }) {
                if (h / ratio.aspectHeight == w / ratio.aspectWidth || w / ratio.aspectHeight == h / ratio.aspectWidth
                ) {
                    if (w * h >= ratio.width * ratio.height) {
                        return ratio
                    }
                }
            }
            return OTHER
        }
    }
}
