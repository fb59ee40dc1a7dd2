/*
 * Holds the immutable display state for one string input field, adding text-specific options to
 * the label, error, warning and attachment settings it overrides from BaseTypeDisplayItem.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.string

import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * The maxLines default depends on contentLength: the default of 1000 gives Integer.MAX_VALUE
 * lines, while 50 or less gives 1. copy() passes the current maxLines, so changing contentLength
 * alone never recomputes it.
 */
data class TypeViewStringDisplayItem(
    val contentLength : Int = 1000,
    val categoryColor: String? = null,
    val value: String = "",
    val keyboardType: KeyboardType = KeyboardType.Text,
    val maxLines: Int = if(contentLength > 50) Integer.MAX_VALUE else 1,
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
    override val showWarning: Boolean = false,
    override val warningText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null
) : BaseTypeDisplayItem() {

    /**
     * Returns the raw value unchanged, without appending fieldUnit, so an unset value shows as an
     * empty string.
     */
    override val valueDisplayText: String
        get() = value
}
