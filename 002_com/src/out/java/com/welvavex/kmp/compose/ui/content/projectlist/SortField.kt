/*
 * Defines five constants naming project fields, from creation date to target date.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

enum class SortField {
    CreatedDate,
    Name,
    Status,
    StartDate,
    TargetDate
}
