/*
 * Declares a final class with no members, so it holds no state or behavior.
 */
package com.lordevio.ui.collage.widget;

public final class CollageTutorialMapping {
}
