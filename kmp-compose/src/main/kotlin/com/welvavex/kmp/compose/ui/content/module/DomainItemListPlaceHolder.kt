/*
 * Immutable state for the empty-list message: whether to show it, and its text, which defaults to
 * a shared string resolved on construction.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Immutable
data class DomainItemListPlaceHolder(
    val shouldShowPlaceHolder: Boolean = true,
    val placeHolderText: String = SharedRes.strings.domain_item_empty_list_placeholder.text()
)
