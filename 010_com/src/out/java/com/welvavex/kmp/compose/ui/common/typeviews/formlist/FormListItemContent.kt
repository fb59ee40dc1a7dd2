/*
 * Renders the form-list row at an index: the cell, with its locate, delete and click actions bound
 * to that row's item, then a background-coloured divider.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme

class FormListItemContent(
    private val items: List<FormListDisplayItem>,
    private val onLocateForm: (FormListDisplayItem) -> Unit,
    private val onDeleteForm: (FormListDisplayItem) -> Unit,
    private val onFormItemClicked: (FormListDisplayItem) -> Unit
) {

    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must be within items, so the lazy list's item count must match this list.
        val item = items[index]
        FormListItemCell(
            formListDisplayItem = item, onLocateForm = { onLocateForm(item) },
            onDeleteForm = { onDeleteForm(item) },
            onFormItemClicked = { onFormItemClicked(item) }
        )
        Divider(
            color = ModusTheme.colors.background
        )
    }
}
