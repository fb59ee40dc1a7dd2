/*
 * Pairs a quick action item with the label, image and test tag used to draw its action button.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import dev.icerock.moko.resources.ImageResource

@StabilityInferred(parameters = 0)
data class ActionButtonDetail(
    val item: QuickActionItems,
    val text: String,
    val imageResource: ImageResource,
    val testTag: String,
)
