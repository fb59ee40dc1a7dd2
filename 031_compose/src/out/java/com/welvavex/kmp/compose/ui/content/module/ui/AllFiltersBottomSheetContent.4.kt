/*
 * Summarizes the chosen activity-type filter options as one line of text, falling back to the
 * default description when nothing narrows the filter.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption

// Builds the description text shown for the activity-type filter from the selected options.
private fun getAllActivityTypeFilterDescriptionText(
    options: List<FilterOption>, filterDefaultDescription: String = ""
): String {
    // Options with no group key or classification id are dropped here, so a lone option without a
    // classification skips the first branch.
    val uniqueClassifications = options.mapNotNull { it.groupKey?.classificationId }.distinct()
    return when {
        options.size == 1 && uniqueClassifications.size == 1 -> options.first().description ?: filterDefaultDescription

        else -> when (options.firstOrNull()?.fieldType) {
            FieldType.DATETIME -> {
                val hasDateApplied = options.any { it.fromDate != null || it.toDate != null }
                if (!hasDateApplied) filterDefaultDescription
                else options.firstNotNullOfOrNull { option ->
                    option.description?.takeIf { it.isNotEmpty() }
                } ?: filterDefaultDescription
            }

            FieldType.SELECT -> {
                val allSubItems = options.flatMap { it.subFilterItems.orEmpty() }
                val checkedCount = allSubItems.count { it.isChecked }
                // With 5 sub-items and 3 checked this gives "(3)"; all checked, or no sub-items (0
                // == 0), shows the default.
                if (checkedCount == allSubItems.size) filterDefaultDescription else "($checkedCount)"
            }

            FieldType.TEXT -> {
                // The first non-empty value among all options is shown.
                val hasValueApplied = options.any { !it.value.isNullOrEmpty() }
                if (!hasValueApplied) filterDefaultDescription
                else options.firstNotNullOfOrNull { option ->
                    option.value?.takeIf { it.isNotEmpty() }
                } ?: filterDefaultDescription
            }

            else -> {
                filterDefaultDescription
            }
        }
    }
}
