/*
 * Bundles an optional tolerance text with four validity flags, which isNotValid combines into a
 * single verdict.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

internal data class ToleranceInfo(
    val toleranceValueWithUnit: String?,
    val showInvalidMessage: Boolean,
    val isTiltOutOfTolerance: Boolean = false,
    val isHorizontalAccuracyOutOfTolerance: Boolean = false,
    val isVerticalAccuracyOutOfTolerance: Boolean = false
) {
    fun isNotValid(): Boolean {
        // True when any flag is set; the three out-of-tolerance flags default to false unless
        // callers pass them.
        return showInvalidMessage
                || isTiltOutOfTolerance
                || isHorizontalAccuracyOutOfTolerance
                || isVerticalAccuracyOutOfTolerance
    }
}
