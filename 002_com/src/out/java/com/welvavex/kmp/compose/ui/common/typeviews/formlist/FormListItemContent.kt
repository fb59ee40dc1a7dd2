/*
 * Draws one form row of a lazy list for a given index: it reads the item at that index, builds
 * click, locate and delete action objects bound to it, and renders the cell followed by a divider.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.theme.ModusTheme

internal class FormListItemContent(
    private val items: List<Any?>,
    private val onLocateForm: (FormListDisplayItem) -> Unit,
    private val onDeleteForm: (FormListDisplayItem) -> Unit,
    private val onFormItemClicked: (FormListDisplayItem) -> Unit,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(itemsScope: LazyItemScope, index: Int) {
        // Entries are cast to FormListDisplayItem, so any other type at that index throws
        // ClassCastException.
        val layerDisplayItem = items[index] as FormListDisplayItem
        // Keying remember on both the callback and the item keeps the same action instance across
        // recompositions until either of them changes.
        val onLocate = remember(onLocateForm, layerDisplayItem) { FormListLocateAction(onLocateForm, layerDisplayItem) }
        val onDelete = remember(onDeleteForm, layerDisplayItem) {
            FormListDeleteAction(
                onDeleteForm,
                layerDisplayItem
            )
        }
        val onClicked = remember(onFormItemClicked, layerDisplayItem) {
            FormListItemClickAction(
                onFormItemClicked,
                layerDisplayItem
            )
        }
        FormListItemCell(
            loadedFormItem = layerDisplayItem, onLocateForm = onLocate,
            onDeleteForm = onDelete,
            onItemClicked = onClicked
        )
        Divider(
            color = ModusTheme.colors.background
        )
    }
}
