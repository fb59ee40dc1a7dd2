/*
 * Turns an attribute's UI state into a TypeViewDateDisplayItem. The raw value is first formatted
 * to text, and the other fields are then copied or derived from the attribute's editability, error
 * and config.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * isDateOnly chooses between a UTC calendar date and a local date-time; a value that is not an
 * Instant, including null, gives an empty string.
 */
fun AttributeUiState.createDateDisplayItem(isDateOnly: Boolean = false): TypeViewDateDisplayItem {
    val dateValue = if (isDateOnly) {
        // For date-only fields, treat the instant as a UTC date to avoid timezone shifts
        // (e.g., 2023-11-09 00:00 local time in Vienna = 2023-11-08 23:00 UTC)
        (this.value as? Instant)?.toLocalDateTime(TimeZone.UTC)?.date?.let { 
            DateUtilsJvm.format(it) 
        } ?: ""
    } else {
        // For datetime fields, convert to local time now
        (this.value as? Instant)?.toLocalDateTime(TimeZone.currentSystemDefault())?.let { 
            DateUtilsJvm.format(it) 
        } ?: ""
    }
    
    // mandatory holds only for editable attributes, showError follows whether errorText is
    // non-null, and showLabelInCard is true when config is absent.
    return TypeViewDateDisplayItem(
        categoryColor = this.categoryColor,
        value = dateValue,
        mandatory = this.let { attr -> attr.editable && attr.mandatory},
        isReadOnlyView = !this.editable,
        label = this.aliasName,
        description = this.description,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        showLabelInCard = this.config?.showLabelInCard ?: true,
        errorText = this.errorText ?: "",
        canAddAttachments = this.canAddAttachments,
        attachmentCount = this.fieldAttachmentCount,
        attributeColumnName = this.columnName,
        fieldSpecificAttachments = this.fieldSpecificAttachments
    )
}
