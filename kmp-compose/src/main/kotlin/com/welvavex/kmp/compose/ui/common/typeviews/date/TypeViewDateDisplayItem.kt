/*
 * Holds the display state for a date or date-time field: the formatted text in value, plus the
 * label, error, read-only and attachment settings required by BaseTypeDisplayItem.
 * createDateDisplayItem builds it, and the class itself only carries data.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

data class TypeViewDateDisplayItem(
    val contentLength: Int = 1000,
    val categoryColor: String? = null,
    val value: String = "",
    val keyboardType: KeyboardType = KeyboardType.Text,
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    /** The user-facing label for this field */
    override val label: String = "",
    override val description: String? = null,
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
) : BaseTypeDisplayItem() {
    /**
     * No formatting happens here, so callers must pass value already formatted as display text.
     */
    override val valueDisplayText: String
        get() = value
}
