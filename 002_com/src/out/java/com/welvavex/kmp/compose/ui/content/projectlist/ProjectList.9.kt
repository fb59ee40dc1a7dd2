/*
 * Turns a project-list sort choice into localized label text by looking up shared string
 * resources. One function names the sort field. The other words the direction: the three date
 * fields share one first/last wording, while name and status use alphabetical wording.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

private fun fieldNameFromEnum(sortField: SortField): String {
    // The when has no else branch, so any new SortField value must be mapped here before this
    // compiles.
    return when (sortField) {
        SortField.StartDate -> text(SharedRes.strings.filter_option_start_date)
        SortField.CreatedDate -> text(SharedRes.strings.filter_option_date_created)
        SortField.TargetDate -> text(SharedRes.strings.filter_option_target_date)
        SortField.Name -> text(SharedRes.strings.filter_option_project_name)
        SortField.Status -> text(SharedRes.strings.filter_option_status)
    }
}

private fun sortDirectionText(sortField: SortField, sortDirection: String): String =
    if (sortDirection == "asc") {
        when (sortField) {
            SortField.StartDate, SortField.CreatedDate, SortField.TargetDate -> text(SharedRes.strings.filter_option_date_created_description_last)
            SortField.Name, SortField.Status -> text(SharedRes.strings.filter_description_a_to_z)
        }
    } else {
        when (sortField) {
            SortField.StartDate, SortField.CreatedDate, SortField.TargetDate -> text(SharedRes.strings.filter_option_date_created_description_first)
            SortField.Name, SortField.Status -> text(SharedRes.strings.filter_description_z_to_a)
        }
    }
