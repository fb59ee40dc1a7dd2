package com.welvavex.kmp.compose.ui.common.typeviews.boolean_

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Display model for boolean type attribute views. Extends [BaseTypeDisplayItem] with boolean-specific
 * fields including selection state and dropdown items.
 */
data class TypeViewBooleanDisplayItem(
    val contentLength: Int = 1000,
    val categoryColor: String? = null,
    val isMultiSelect: Boolean = true,
    val dropdownItems: List<CustomFieldDropdownItem>? = null,
    val value: String? = null,
    val mandatory: Boolean = false,

    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = true,
    override val attachmentCount: Int = 0,
    override val attributeColumnName: String = "",
    override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null
) : BaseTypeDisplayItem() {
    /**
     * A null value shows as empty text. createTypeBooleanDisplayItem already turns a null state
     * value into empty text.
     */
    override val valueDisplayText: String
        get() = value ?: ""
}
