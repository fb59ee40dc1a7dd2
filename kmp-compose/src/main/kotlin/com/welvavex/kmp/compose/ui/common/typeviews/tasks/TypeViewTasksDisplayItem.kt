/*
 * Holds immutable display data for a tasks attribute view, adding a raw value, a mandatory flag
 * and an expanded flag to the base item's fields.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.runtime.Immutable
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

@Immutable
data class TypeViewTasksDisplayItem(
  val value: Any? = "",
  override val isReadOnlyView: Boolean = false,
  override val label: String = "",
  override val showError: Boolean = false,
  override val errorText: String = "",
  val mandatory: Boolean = false,
  val isExpanded: Boolean = false,
  override val attributeColumnName: String = "",
) : BaseTypeDisplayItem()
