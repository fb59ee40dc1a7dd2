/*
 * Carries the immutable state an attachment field renders: its own attachment values plus the
 * shared fields overridden from BaseTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Immutable
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * With all defaults, an item is editable, empty and allows adding attachments;
 * existingAttachmentList stays null, not empty, until supplied.
 */
@Immutable
data class TypeViewAttachmentDisplayItem(
    val value: String = "",
    val existingAttachmentList: List<AttachmentListDisplayItem>? = null,
    val supportsDocuments: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()
