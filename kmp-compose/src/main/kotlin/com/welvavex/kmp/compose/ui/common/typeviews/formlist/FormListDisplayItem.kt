/*
 * Holds the values for one form-list row; the row content passes it to the cell and to each action
 * callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import kotlinx.datetime.LocalDateTime

data class FormListDisplayItem(
    val line1: String,
    val line2: String,
    val line3: String,
    val id: String,
    val distance: Double,
    val type: String,
    val lastUpdatedDate: LocalDateTime,
    val isDataDeletable: Boolean,
    val shouldShowDeleteMenuOption: Boolean
)
