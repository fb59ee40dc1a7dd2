package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

// Content of a single attribute row in the page's lazy list.
internal fun listItemContent(
    item: BaseListItem,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEventForIndex: (Int) -> (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color
): @Composable LazyItemScope.() -> Unit = {
    ListItemComposable(
        listItem = item,
        onValueChanged = onValueChanged,
        onUiEventForIndex = onUiEventForIndex,
        backgroundColor = backgroundColor
    )
}
