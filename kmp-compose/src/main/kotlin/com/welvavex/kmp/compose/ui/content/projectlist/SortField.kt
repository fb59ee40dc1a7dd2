/*
 * The fields by which the project list can be sorted.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

enum class SortField {
    LastOpened,
    CreatedDate,
    Name,
    Status,
    StartDate,
    TargetDate,
}
