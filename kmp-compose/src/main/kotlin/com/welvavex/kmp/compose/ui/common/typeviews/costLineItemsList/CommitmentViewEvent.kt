/*
 * Defines the actions a commitment line-item screen can send: loading commitments, picking one,
 * choosing a line item to create, and opening a row's extra actions.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

sealed class CommitmentViewEvent {
    data object LoadCommitments : CommitmentViewEvent()
    data class SelectCommitment(val commitmentId: String) : CommitmentViewEvent()
    data class SelectLineItemToCreate(val lineItemId: String) : CommitmentViewEvent()
    data class LineItemMoreActionsClicked(val lineItemDisplayItem: LineItemDisplayItem) : CommitmentViewEvent()
}
