/*
 * Holds the immutable state that a rich-text attribute field renders from. It implements the
 * shared BaseTypeDisplayItem properties and adds the value, attachment count, category color,
 * keyboard type, line limit and mandatory flag; every field has a default, so callers set only
 * what differs.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

import androidx.compose.ui.text.input.KeyboardType

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

data class TypeViewRichTextDisplayItem(
    override val attributeColumnName: String = "",
    val attributeAttachmentCount: Int = 0,
    val contentLength: Int = 1000,
    val categoryColor: String? = null,
    val value: String = "",
    val keyboardType: KeyboardType = KeyboardType.Text,
    val maxLines: Int = Int.MAX_VALUE,
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label:  String  = "",
    override val instructions:  String? = null,
    override val showFillButton: Boolean = false,
    override val showError:  Boolean = false,
    override val showLabelInCard:  Boolean = false,
    override val errorText: String = "",
    override val showWarning: Boolean = false,
    override val warningText: String = "",
) : BaseTypeDisplayItem(){
    /**
     * Shows the stored value exactly as it is, with no formatting.
     */
    override val valueDisplayText: String get() = value
}
