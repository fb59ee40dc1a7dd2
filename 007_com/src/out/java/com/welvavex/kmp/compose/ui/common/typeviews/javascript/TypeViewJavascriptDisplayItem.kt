/*
 * Holds the immutable display state for one text-valued field view, adding the text value,
 * keyboard type, mandatory flag and loading indicator to the shared BaseTypeDisplayItem fields.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.javascript

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Every property has a default, so callers pass only what differs; as a data class, copy() makes
 * updated states and equality compares all constructor fields.
 */
data class TypeViewJavascriptDisplayItem(
    val contentLength: Int = 1000,
    val value: String = "",
    val keyboardType: KeyboardType = KeyboardType.Text,
    val mandatory: Boolean = false,
    val showProgressLoader: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val description: String? = null,
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val showWarning: Boolean = false,
    override val warningText: String = "",
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
) : BaseTypeDisplayItem() {
    /**
     * Returns value unchanged with no formatting, so the shown text always equals the stored
     * value, including the empty default.
     */
    override val valueDisplayText: String
        get() = value
}
