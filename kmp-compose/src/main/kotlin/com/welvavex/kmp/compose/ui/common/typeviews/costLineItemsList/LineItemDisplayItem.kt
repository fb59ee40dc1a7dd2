/*
 * Holds one cost line item ready for display: its id, texts, total price and attribute states
 * keyed by string.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

data class LineItemDisplayItem(
    val id:String,
    val title: String,
    val description: String,
    val totalPrice:Double,
    val attributesMap: Map<String, AttributeUiState>
)
