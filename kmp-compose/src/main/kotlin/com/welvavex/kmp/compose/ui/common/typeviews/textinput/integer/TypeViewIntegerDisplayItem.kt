/*
 * Holds everything an integer input field needs in order to render: the stored Long value, the
 * input length and numeric keyboard settings, attachment data, and the label, error and warning
 * state it shares with other type views through BaseTypeDisplayItem. Every property has a default,
 * so callers pass only what differs.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * UI display item for Integer view type.
 */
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
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
    override val showWarning: Boolean = false,
    override val warningText: String = "",
    ) : BaseTypeDisplayItem() {
    /**
     * A null value yields an empty string instead of "null", so an unset field shows blank, while
     * 42 shows as "42".
     */
    override val valueDisplayText: String
        get() = value?.toString().orEmpty()
}
