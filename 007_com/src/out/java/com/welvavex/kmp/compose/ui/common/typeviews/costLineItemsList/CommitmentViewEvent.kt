/*
 * Events the commitment line-items view raises: picking a line item to create or edit, loading
 * commitments, and selecting one commitment by id.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

sealed class CommitmentViewEvent {
    data class SelectLineItemToCreate(val lineItemId: String) : CommitmentViewEvent()
    data class SelectLineItemToEdit(val lineItemDisplayItem: LineItemDisplayItem) :
        CommitmentViewEvent()

    data object LoadCommitments : CommitmentViewEvent()
    data class SelectCommitment(val commitmentId: String) : CommitmentViewEvent()
}
