/*
 * Pairs the chosen dropdown item with the kind of selection made.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

data class DropDownItemSelectedEvent(
    val selectedItem: DropdownPopupDisplayItem,
    val eventType: DropDownItemSelectedEventType,
)
