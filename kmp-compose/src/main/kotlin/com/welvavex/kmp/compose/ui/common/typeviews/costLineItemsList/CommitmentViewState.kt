/*
 * Holds one immutable snapshot of the commitment line-item screen; every list and selection
 * defaults to null and the total to 0.0.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import tables.forms.DomainValue

/**
 * As a data class it gets copy() for changing chosen fields and value equality across all nine
 * properties.
 */
data class CommitmentViewState(
    val attributeUiState: AttributeUiState? = null,
    val commitments: List<DomainValue>? = null,
    val selectedCommitment: DomainValue? = null,
    val commitmentListAttributeDefinition: AttributeUiState? = null,
    val lineItemsToCreate: List<DomainValue>? = null,
    val currentLineItemsDisplayItems: List<LineItemDisplayItem>? = null,
    val selectedLineItemToCreate: DomainValue? = null,
    val totalPrice: Double = 0.0,
    val selectedLineItem: LineItemDisplayItem? = null
)
