package com.welvavex.kmp.compose.modus

/**
 * Defines the visual style for stacked buttons.
 *
 * @param showOutline Indicates whether the button should display an outline.
 * @param showOutlineDisabled Indicates whether the outline should be shown when the button is disabled.
 */
enum class StackedButtonStyle(val showOutline: Boolean, val showOutlineDisabled: Boolean) {
    PRIMARY(false, false),
    SECONDARY(false, false),
    /**
     * TEXT_ONLY shows its outline only while enabled.
     */
    TEXT_ONLY(true, false),
    /**
     * OUTLINE is the only style that keeps its outline when disabled.
     */
    OUTLINE(true, true),
    ERROR(false, false)
}
