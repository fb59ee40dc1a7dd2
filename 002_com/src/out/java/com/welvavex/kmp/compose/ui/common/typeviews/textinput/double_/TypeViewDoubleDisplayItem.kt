/*
 * Describes one nullable double attribute for a text-input view, combining number-specific
 * settings such as unit, keyboard type and category colour with the common label, error and
 * attachment fields that BaseTypeDisplayItem declares.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

import unnamed.toString

/**
 * Every field has a default, so an empty, optional, editable field with a numeric keyboard needs
 * no arguments; as a data class, a changed state is made with copy instead of mutation.
 */
data class TypeViewDoubleDisplayItem(
  val value: Double? = null,
  val contentLength: Int = 50,
  val categoryColor: String? = null,
  val keyboardType: KeyboardType = KeyboardType.Number,
  val mandatory: Boolean = false,
  val fieldUnit: String? = null,
  override val isReadOnlyView: Boolean = false,
  override val label: String = "",
  override val description: String? = null,
  override val instructions: String? = null,
  override val showFillButton: Boolean = false,
  override val showError: Boolean = false,
  override val showLabelInCard: Boolean = false,
  override val errorText: String = "",
  override val canAddAttachments: Boolean = true,
  override val attachmentCount: Int = 0,
  override val attributeColumnName: String = "",
  override val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
) : BaseTypeDisplayItem() {

  // Formats the value with 5 decimal places, or an empty string when there is no value
  override fun getValueDisplayText(): String = value?.toString(5)
    ?: ""

}
