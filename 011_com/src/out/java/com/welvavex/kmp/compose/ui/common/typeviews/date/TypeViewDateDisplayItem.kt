package com.welvavex.kmp.compose.ui.common.typeviews.date

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * TypeViewDate Display Item Extension Function: Converts AttributeUiState to TypeViewDateDisplayItem.
 * Formats Instant value to date string.
 *
 * @param isDateOnly if true, formats the date only, read in UTC.
 *                   If false, formats as date and time in the system timezone.
 */
fun AttributeUiState.createDateDisplayItem(isDateOnly: Boolean = false): TypeViewDateDisplayItem {
    // Format Instant to date string
    val dateValue = when (val instant = value as? Instant) {
        // A null value, or one that is not an Instant, shows as an empty string instead of
        // failing.
        null -> ""
        else -> {
            // Reading in UTC keeps a date-only value on the same calendar day on every device. For
            // example, 00:00 UTC read five hours behind UTC would show the previous day.
            if (isDateOnly) {
                // Pure date: read in UTC, no conversion to the local timezone
                val localDateTime = instant.toLocalDateTime(TimeZone.UTC)
                // Only the date part is formatted, so the time of day is dropped.
                localDateTime?.date?.let { date ->
                    DateUtilsJvm.format(date) ?: ""
                } ?: ""
            } else {
                // Date&Time: system default timezone gives local date+time
                val localDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
                // A null from the formatter becomes an empty string, so the display item always
                // gets a non-null value.
                DateUtilsJvm.format(localDateTime) ?: ""
            }
        }
    }
    
    return TypeViewDateDisplayItem(
        label = columnName,
        appearance = categoryColor,
        value = dateValue,
        fieldAttachmentCount = fieldAttachmentCount,
        isMandatory = editable && mandatory,
        isEditable = !isReadOnly,
        aliasName = aliasName,
        descriptionText = description,
        instructions = instructions,
        showFillButton = showFillButton,
        isValid = errorText == null,
        errorMessage = errorText ?: "",
        showLabel = (config?.showLabelInCard != false),
        canAddAttachments = canAddAttachments,
        fieldSpecificAttachments = fieldSpecificAttachments
    )
}
