/*
 * Holds everything a double-valued attribute field needs to render: the numeric value, keyboard
 * and unit settings, plus the label, error, warning and attachment state inherited from
 * BaseTypeDisplayItem. Being an immutable data class, it changes only by copying with new field
 * values.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

import unnamed.toString

data class TypeViewDoubleDisplayItem(
    val value: Double? = null,
    val contentLength: Int = 50,
    val categoryColor: String? = null,
    val keyboardType: KeyboardType = KeyboardType.Number,
    val mandatory: Boolean = false,
    val fieldUnit: String? = null,
    val decimalsToDisplay: Int? = null,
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
    override val showWarning: Boolean = false,
    override val warningText: String = ""
): BaseTypeDisplayItem() {

    override val valueDisplayText: String
        get() {
            // A null value yields an empty string; otherwise the text comes from the imported
            // toString extension called with 5, so decimalsToDisplay plays no part in this text.
            return value?.toString(5) ?: ""
        }
}
