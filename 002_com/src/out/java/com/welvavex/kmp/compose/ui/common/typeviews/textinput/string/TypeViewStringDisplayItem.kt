/*
 * Holds the display state of one string input field: its text, keyboard type, line limit, flags,
 * and the label, error and attachment settings it overrides from BaseTypeDisplayItem. When not
 * passed, maxLines comes from contentLength.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.string

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * maxLines is set once at construction: the default 1000 gives Int.MAX_VALUE, and 40 gives 1.
 * copy() with a new contentLength keeps the old maxLines.
 */
data class TypeViewStringDisplayItem(
    val contentLength: Int = 1000,
    val categoryColor: String? = null,
    val value: String = "",
    val keyboardType: KeyboardType = KeyboardType.Text,
    // Short fields stay on a single line; longer ones may wrap freely
    val maxLines: Int = if (contentLength <= 50) 1 else Int.MAX_VALUE,
    val mandatory: Boolean = false,
    val standOut: Boolean = false,
    val collapsible: Boolean = false,
    val fieldUnit: String? = null,
    override val isReadOnlyView: Boolean = false,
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
     * Shows the raw value as is, without fieldUnit appended.
     */
    override val valueDisplayText: String
        get() = value
}
