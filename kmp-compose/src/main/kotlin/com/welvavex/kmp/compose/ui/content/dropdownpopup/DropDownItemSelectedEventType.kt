/*
 * Lists the four kinds of selection a DropDownItemSelectedEvent can carry.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

enum class DropDownItemSelectedEventType {
    Queries,
    ManageQueries,
    Sort,
    Filter
}
