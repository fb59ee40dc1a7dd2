package com.welvavex.kmp.compose.ui.common.horizontaltabs

/**
 * One display group (page of fields) of a record, shown as a tab by [HorizontalTabs].
 *
 * [title] is the tab text; [itemsCount] is shown after it when positive. [completedItemsCount],
 * [showItemCount] and [displayProgress] describe a list field's progress (e.g. tasks done);
 * [errorCount] counts the group's fields that fail validation.
 */
data class DisplayGroupsDisplayItem(
    val title: String = "",
    val isSelected: Boolean = false,
    val id: String? = null,
    val pageIndex: String = "",
    val displayAsTab: Boolean = false,
    val isExpanded: Boolean = false,
    val itemsCount: Int = 0,
    val completedItemsCount: Int = 0,
    val showItemCount: Boolean = true,
    val displayProgress: Boolean = false,
    val errorCount: Int = 0,
    /** False for a group shown read-only (the general group of an asset record under another record). */
    val isEditable: Boolean = true,
)
