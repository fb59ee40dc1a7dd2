/*
 * Defines the closed set of actions the comments type view can receive. Because the interface is
 * sealed, a `when` over these events can be exhaustive without an else branch.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

sealed interface TypeViewCommentsEvent {
    data class OnActivate(
        val attributeUiState: AttributeUiState,
        val parentDomainItemTypeId: String?,
        val parentAttributes: Map<String, AttributeUiState>
    ) : TypeViewCommentsEvent

    data class OnAddButtonClick(
        val newValueTemplate: Map<String, AttributeUiState>
    ) : TypeViewCommentsEvent

    /**
     * Carries the comment being replied to together with the template for the new value.
     */
    data class OnCommentReply(
        val parentComment: Map<String, AttributeUiState>,
        val newValueTemplate: Map<String, AttributeUiState>
    ) : TypeViewCommentsEvent

    /**
     * Pairs the clicked comment's attributes with its list index and a flag for whether it can be
     * edited.
     */
    data class OnCommentClick(
        val comment: Map<String, AttributeUiState>,
        val index: Int,
        val canEdit: Boolean
    ) : TypeViewCommentsEvent

    data class OnEditorFieldChange(
        val name: String,
        val newValue: Any?
    ) : TypeViewCommentsEvent

    data class OnEditorSave(
        val displayValue: List<Map<String, AttributeUiState>>,
        val columnName: String
    ) : TypeViewCommentsEvent

    /**
     * A data object, because closing the editor carries no payload and every use shares one
     * instance.
     */
    data object OnEditorClose : TypeViewCommentsEvent
}
