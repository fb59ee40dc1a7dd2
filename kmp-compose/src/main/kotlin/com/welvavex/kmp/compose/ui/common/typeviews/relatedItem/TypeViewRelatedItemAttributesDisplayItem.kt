/*
 * Holds an optional string-keyed map of attribute UI states, marked stable for Compose.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.relatedItem

import androidx.compose.runtime.Stable

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Stable
data class TypeViewRelatedItemAttributesDisplayItem(
    val attributes: Map<String, AttributeUiState>? = null
)
