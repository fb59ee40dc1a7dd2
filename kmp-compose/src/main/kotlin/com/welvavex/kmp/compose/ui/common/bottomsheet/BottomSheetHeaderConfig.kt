/*
 * Groups a bottom sheet header's title string resource with an optional container test tag and
 * optional left and right button configs.
 */
package com.welvavex.kmp.compose.ui.common.bottomsheet

import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import dev.icerock.moko.resources.StringResource

/**
 * Each optional field defaults to null, and data-class equality compares all four values.
 */
data class BottomSheetHeaderConfig(
    val titleResource: StringResource,
    val containerTestTag: String? = null,
    val leftButton: DragHandleButtonConfig? = null,
    val rightButton: DragHandleButtonConfig? = null,
)
