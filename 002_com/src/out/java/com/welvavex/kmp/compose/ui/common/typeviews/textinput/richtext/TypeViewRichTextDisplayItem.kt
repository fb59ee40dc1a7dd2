package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Represents the display data for a TypeView component.
 *
 * @property attributeColumnName Name of the attribute column.
 * @property categoryColor Color associated with the category.
 * @property value The value displayed in the TypeView.
 * @property keyboardType The type of keyboard to display.
 * @property isReadOnlyView Indicates whether the view is read-only.
 * @property label Label for the TypeView.
 * @property showFillButton Flag to show the 'Fill' button.
 * @property showError Flag to show any error message.
 * @property errorText Error message to display, if any.
 * @property contentLength Maximum number of characters allowed.
 */
public data class TypeViewRichTextDisplayItem(
    override val attributeColumnName: String = "",
    public val attributeAttachmentCount: Int = 0,
    public val contentLength: Int = 1000,
    public val categoryColor: String?=null,
    public val value: String = "",
    public val keyboardType: KeyboardType = KeyboardType.Text,
    public val maxLines: Int = Int.MAX_VALUE,
    public val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val showLabelInCard: Boolean = false,
    override val errorText: String = "",
) : BaseTypeDisplayItem() {
    /**
     * Returns the stored text unchanged, so the display text is empty when no value was set.
     * contentLength and maxLines are not applied here, so the full value is returned whatever its
     * length.
     */
    override fun getValueDisplayText(): String {
        return value
    }
}

/**
 * Non-string values become an empty string. The mandatory mark shows only on editable fields. The
 * label shows in the card unless config turns it off.
 */
fun AttributeUiState.createRichTextDisplayItem(): TypeViewRichTextDisplayItem {
    return TypeViewRichTextDisplayItem(
        categoryColor = this.categoryColor,
        value = (this.value as? String).orEmpty(),
        attributeAttachmentCount = this.fieldAttachmentCount,
        mandatory = this.editable && this.mandatory,
        isReadOnlyView = !this.editable,
        label = this.aliasName,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        errorText = this.errorText.orEmpty(),
        attributeColumnName = this.columnName,
        showLabelInCard = this.config?.showLabelInCard ?: true
    )
}
