/*
 * Ascending or descending order for sorting the project list.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

enum class SortDirection {
    Ascending,
    Descending
}
