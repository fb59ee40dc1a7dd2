package com.welvavex.kmp.compose.ui.common.typeviews

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem

/**
 * Base display state for one field. Subclasses override valueDisplayText; the defaults give an
 * editable, error-free item with no text. cardDisplayText then prefixes the label, e.g. label
 * "Depth" and value "4" give "Depth: 4", or "Depth: " while the value is empty.
 */
open class BaseTypeDisplayItem(

    open val isReadOnlyView: Boolean = false,

    open val label: String = "",

    open val description: String? = null,

    open val instructions: String? = null,

    open val showError: Boolean = false,

    open val errorText: String = "",

    open val showFillButton: Boolean = false,

    open val showLabelInCard: Boolean = true,

    /**
     * indicate if the UI allows for adding new attachments to the item/field it is displaying
     */
    open val canAddAttachments: Boolean = true,

    /**
     * the number of attachments currently attached to the item/field the UI is representing
     */
    open val attachmentCount:Int = 0,

    open val attributeColumnName: String = "",

    /**
     * provide a list of attachments that are for this specific field.
     */
    open val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null
) {
    /**
     * valueDisplayText without the label text. (used for UI to display field name separately from value text)
     */
    open val valueDisplayText: String
        get() = ""

    /**
     * valueDisplayText, prefixed with the label when showLabelInCard is set
     */
    val cardDisplayText: String
        get() = if(showLabelInCard) "${label}: $valueDisplayText" else valueDisplayText
}
