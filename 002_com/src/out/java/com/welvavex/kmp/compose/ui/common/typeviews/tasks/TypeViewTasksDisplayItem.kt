package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.runtime.Immutable

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Display item for a tasks type view.
 * A task type view contains a list of tasks as attribute row dropdowns, it also includes
 * a progress indicator to be displayed within the parent view
 */
@Immutable
internal data class TypeViewTasksDisplayItem(
    val value: Any? = "",
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val showError: Boolean = false,
    override val errorText: String = "",
    val mandatory: Boolean = false,
    val isExpanded: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()
