package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Immutable
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Data model used to display CommentsTypeView.
 *
 * @property value List of Key-Value pair entries, where the key represents column name and value represents AttributeUiState.
 * @property canAddAttachments Property that indicates the user has the capability to add attachments.
 * @property mandatory Property to indicate if the field is required to be filled.
 * @property commentPublicPrivateEnabled Property that indicates the user has the capability to add private comments.
 */
@Immutable
data class TypeViewCommentsDisplayItem(
    val commentPublicPrivateEnabled: Boolean = false,
    val mandatory: Boolean = false,
    val value: List<Map<String, AttributeUiState>> = listOf(emptyMap()),
    override val attributeColumnName: String = "",
    override val canAddAttachments: Boolean = false,
    override val errorText: String = "",
    override val isReadOnlyView: Boolean = false,
    override val instructions: String? = null,
    override val label: String = "",
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
) : BaseTypeDisplayItem()
