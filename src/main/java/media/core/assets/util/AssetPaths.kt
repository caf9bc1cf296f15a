package media.core.assets.util

/**
 * Where the app's bundled pictures lie in the assets.
 */
object AssetPaths {
    /**
     * A frame picture's asset name to its path in the assets; an empty name (no frame) stays empty.
     */
    fun resolve(name: String): String = if (name.isEmpty()) "" else "resources/frames/$name"
}
