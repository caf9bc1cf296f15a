/*
 * Describes a collage background as a solid color int, a gradient texture or an image, and carries
 * it across a Parcel. Assigning through the background property stores the value in its matching
 * slot and clears the other two. The primary constructor does not clear anything, so several slots
 * may be non-null at once; the background getter then returns the first of color, gradient and
 * image.
 */
package com.lordevio.ui.collage.widget.preview

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.enums.BackgroundTexture
import com.lordevio.ui.collage.enums.CollageImage

class CollageBackground(
  color: Int? = null,
  gradient: BackgroundTexture? = null,
  image: CollageImage? = null
) : Parcelable {

  var color: Int? = color
    private set

  var gradient: BackgroundTexture? = gradient
    private set

  var image: CollageImage? = image
    private set

  val hasColor: Boolean
    get() = color != null

  val hasGradient: Boolean
    get() = gradient != null

  val hasImage: Boolean
    get() = image != null

  /**
   * An image takes precedence over a gradient when both are set; a background with only a color,
   * or with nothing, reports false.
   */
  val isDarkBackground
    get() = when {
      hasImage -> image?.isDark ?: false
      hasGradient -> gradient?.isDark ?: false
      else -> false
    }

  /**
   * The getter throws when none of the three is set, and the setter throws for any value other
   * than an Int, BackgroundTexture or CollageImage.
   */
  var background: Any
    get() = color
        ?: gradient
        ?: image
        ?: throw IllegalArgumentException()
    set(value) = when (value) {
      is Int -> {
        color = value
        gradient = null
        image = null
      }
      is BackgroundTexture -> {
        gradient = value
        color = null
        image = null
      }
      is CollageImage -> {
        image = value
        gradient = null
        color = null
      }
      else -> throw IllegalArgumentException()
    }

  // Gradient and image are stored by their enum ordinals.
  constructor(source: Parcel) : this(
    source.readValue(Int::class.java.classLoader) as Int?,
    (source.readValue(Int::class.java.classLoader) as Int?)?.let { BackgroundTexture.values()[it] },
    (source.readValue(Int::class.java.classLoader) as Int?)?.let { CollageImage.values()[it] }
  )

  /**
   * Writes three nullable values in the order the Parcel constructor reads them back. Reordering
   * the BackgroundTexture or CollageImage constants changes which constant an already-parcelled
   * ordinal restores to.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeValue(color)
    dest.writeValue(gradient?.ordinal)
    dest.writeValue(image?.ordinal)
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CollageBackground) return false
    return color == other.color && gradient == other.gradient && image == other.image
  }

  override fun hashCode(): Int {
    var result = color?.hashCode() ?: 0
    result = result * 31 + (gradient?.hashCode() ?: 0)
    result = result * 31 + (image?.hashCode() ?: 0)
    return result
  }

  override fun toString() = buildString {
    append("CollageBackground(")
    append("color=$color, ")
    append("gradient=$gradient, ")
    append("image=$image")
    append(")")
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CollageBackground> = object : Parcelable.Creator<CollageBackground> {
      override fun createFromParcel(source: Parcel): CollageBackground = CollageBackground(source)
      override fun newArray(size: Int): Array<CollageBackground?> = arrayOfNulls(size)
    }
  }
}
