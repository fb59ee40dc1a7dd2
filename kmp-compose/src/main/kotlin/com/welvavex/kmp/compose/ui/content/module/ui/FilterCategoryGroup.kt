/*
 * Immutable data for one filter category: its display name, group attribute, optional column name
 * and field type, current description, and options.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption

data class FilterCategoryGroup(
    val displayName: String,
    val groupAttribute: String,
    val columnName: String?,
    val fieldType: FieldType?,
    val currentDescription: String,
    val options: List<FilterOption>,
)
