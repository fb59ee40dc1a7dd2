/*
 * Describes one selectable sheet entry, which may carry an icon, extra arguments and nested child
 * entries of the same type.
 */
package com.welvavex.kmp.compose.ui.content

import com.welvavex.presenter.domainitem.ExtraArgKey
import dev.icerock.moko.resources.ImageResource

data class BottomSheetItem(
    val id: String,
    val label: String,
    val iconRes: ImageResource? = null,
    val extraArgs: Map<ExtraArgKey, Any>? = null,
    val subItems: List<BottomSheetItem>? = null,
)
