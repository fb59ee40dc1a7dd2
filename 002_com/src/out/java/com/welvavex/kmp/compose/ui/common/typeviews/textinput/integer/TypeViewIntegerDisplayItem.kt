/*
 * Holds the display state of one integer input field as an immutable value, adding a nullable Long
 * value, attachment count, length limit, color, keyboard type and required flag to the shared
 * fields of BaseTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

data class TypeViewIntegerDisplayItem(
    val attributeAttachmentCount: Int = 0,
    val value: Long? = null,
    val contentLength: Int = 50,
    val categoryColor: String? = null,
    val keyboardType: KeyboardType = KeyboardType.Number,
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val description: String? = null,
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null
) : BaseTypeDisplayItem() {
    /**
     * Recomputed on each read: a value of 42 shows as "42", and a null value shows as an empty
     * string.
     */
    override val valueDisplayText: String
        get() = value?.toString().orEmpty()
}
