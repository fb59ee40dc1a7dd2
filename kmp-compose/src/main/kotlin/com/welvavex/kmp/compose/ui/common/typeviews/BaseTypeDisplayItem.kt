package com.welvavex.kmp.compose.ui.common.typeviews

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem

/**
 * Base class for Display Items
 */
open class BaseTypeDisplayItem(
    open val isReadOnlyView: Boolean = false,
    /**
     * The label to use for the card
     */
    open val label: String = "",
    open val description: String? = null,
    /**
     * The field instructions to use for the card
     */
    open val instructions: String? = null,
    /**
     * if the validation has failed and we need to show an error
     */
    open val showError: Boolean = false,
    /**
     * The text of the error to show
     */
    open val errorText: String = "",
    /**
     * If the consumer should show a warning
     */
    open val showWarning: Boolean = false,
    /**
     * The text of the warning to show
     */
    open val warningText: String = "",

    /**
     * If we should show the fill button
     */
    open val showFillButton: Boolean = false,
    /**
     * If we should show the label in the Card
     */
    open val showLabelInCard: Boolean = true,

    /**
     * If we should allow attachments to be added
     */
    open val canAddAttachments: Boolean = true,
    /**
     * How many attachments this field has
     */
    open val attachmentCount: Int = 0,
    /**
     * The attribute we control
     */
    open val attributeColumnName: String = "",

    /**
     * Attachments that belong to this field only
     */
    open val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
) {
    /**
     * Subclasses override this to render their value. The base returns an empty string, so a plain
     * item shows only its label.
     */
    open val valueDisplayText: String
        get() = ""

    /**
     * With showLabelInCard true, label "Depth" and value "3" give "Depth: 3". An empty value still
     * leaves a trailing ": ".
     */
    val cardDisplayText: String
        get() = if (showLabelInCard) {
            "${label}: ${valueDisplayText}"
        } else {
            valueDisplayText
        }
}
