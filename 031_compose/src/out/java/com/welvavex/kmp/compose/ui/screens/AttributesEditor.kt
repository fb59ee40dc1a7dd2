/*
 * Renders the attribute editor for one page of an AttributesUiState. AttributesEditor shows
 * content only when the state is present and not loading. AttributesLoaded then picks the visible
 * page, exposes the item's attribute map through ParentAttributes and passes the page's field
 * names to AttributesPage. AttributesPage flattens those fields into attribute, info and spacer
 * rows and draws them in a lazy list or a plain column, with ListItemComposable choosing the
 * composable for each row type. One LazyListState is shared by three scroll effects: to the first
 * field showing an error, to an index supplied by the caller, and to the row where a new
 * multi-attribute entry was requested once the measured height changes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewComposableFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent.ValueChangedEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Composables below AttributesLoaded read the full attribute map of the current item from here;
 * with no provider above them they get an empty map.
 */
val ParentAttributes = compositionLocalOf<Map<String, AttributeUiState>> {
    emptyMap()
}
val ParentItemId = compositionLocalOf<String> { "" }

@Composable
fun ColumnScope.AttributesEditor(
    uiState: AttributesUiState?,
    initialPageIndex: Int = 0,
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    onValueChanged: (ValueChangedEvent) -> Unit
) {
    info("DomainItemScreen composing")

    // weight(1f) gives the editor the remaining height of the parent column, and this Column is
    // emitted even while the state is null or loading, so that space is held before content
    // arrives.
    Column(modifier = Modifier.weight(1f)) {
        if (uiState != null && !uiState.isLoading) {
            AttributesLoaded(uiState, initialPageIndex, onValueChanged, onUiEvent)
        }
    }
}

@Composable
fun AttributesPage(
    attributes: Map<String, AttributeUiState>,
    fields : List<String>,
    isScrollable: Boolean,
    isRenderingPage: Boolean = true,
    actionsAvailable: Boolean,
    onValueChanged: (ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    nonDisplayGroupErrorFieldScrollIndex: Int = -1,
    backgroundColor : Color = ModusTheme.colors.background,
    contentPadding: PaddingValues = PaddingValues(bottom = 70.dp)
) {
    // listScrollState is used only by the scrollable modifier chosen when isRenderingPage is
    // false; pageScrollState belongs to the lazy list and is what every scroll effect below moves.
    val listScrollState = rememberScrollState()
    val pageScrollState = rememberLazyListState()
    // Both indexes use -1 for "none". The first-error index is recomputed on each composition, so
    // plain remember is enough; the clicked index uses rememberSaveable so a pending scroll target
    // survives recreation.
    val indexOfFirstErrorField = remember {
        mutableStateOf(-1)
    }
    val lastClickedItemIndex = rememberSaveable {
        mutableStateOf(-1)
    }
    val height = remember { mutableStateOf(0.dp) }
    // This modifier goes to AttributesContainer, so the whole container is measured, and each new
    // height restarts the scroll effect keyed on height.value.
    Modifier.onGloballyPositioned { coordinates ->
        // The raw pixel height is kept only to notice size changes
        height.value = coordinates.size.height.dp
    }.let { modifier ->

        AttributesContainer(
            scrollable = isScrollable,
            modifier = modifier,
            backgroundColor = backgroundColor,
            content = {
            info("FormContainer composing")

            val onUiEventForIndex = { index:Int ->
                { event :AttributeEditorUiEvent ->
                    // Track if we have clicked one OnCreateNewMultiAttributeListItem in a list item,
                    // This will be used to scroll to its position after the page height expands
                    if (event is OnCreateNewMultiAttributeListItem) {
                        lastClickedItemIndex.value = index
                    }
                    // Every event is still forwarded to the caller, including the
                    // OnCreateNewMultiAttributeListItem events that were tracked above.
                    onUiEvent(event)
                }
            }

            val listItems = derivedStateOf {
                // idIndex grows with each added row, so an item's index always equals its position
                // in the list. For example, fields [a, b, c] where a is visible with an info
                // message, b is hidden and c is visible give Attribute(0,a), Info(1,"a___INFO")
                // and Attribute(2,c), plus Spacer(3) when actions are available and the page
                // scrolls. That is why an item index can go straight to animateScrollToItem.
                val newListItems = mutableListOf<BaseListItem>()
                var idIndex = 0
                fields.forEach { fieldCol ->
                    val attr = attributes[fieldCol]
                    // Comparing with true skips both hidden attributes and field names that have
                    // no entry in the map.
                    if (attr?.visible == true) {
                        newListItems.add(AttributeListItem(idIndex++, attr))
                        val infoMessage = attr.infoMessage
                        if (!infoMessage.isNullOrEmpty()) {
                            newListItems.add(
                                InfoListItem(
                                    idIndex++,
                                    attr.columnName+"___INFO",
                                    infoMessage
                                )
                            )
                        }
                    }
                }
                // The trailing spacer row is added only when workflow actions are available and
                // the page is scrollable.
                if (actionsAvailable) {
                    if (isScrollable) {
                        newListItems.add(SpacerListItem(idIndex++, "___SPACER"))
                    }
                }

            newListItems}

            if (isScrollable) {
                // Apply scrollable modifier only when not rendering the page
                val contentModifier = if (isRenderingPage) {
                    // When the page is being rendered, the lazy list scrolls only through
                    // pageScrollState and gets no extra scrollable modifier.
                    Modifier
                } else {
                    Modifier
                        .scrollable(orientation = Orientation.Vertical, state = listScrollState)
                }
                LazyListScrollable(
                    modifier = contentModifier,
                    state = pageScrollState,
                    contentPadding = contentPadding
                ) {
                    // Each item is keyed by uniqueKey, so a row's composition follows its item
                    // rather than its position when rows are inserted or removed above it.
                    listItems.value.forEach { listItem ->
                        item(key = listItem.uniqueKey) {
                            ListItemComposable(
                                item = listItem,
                                onValueChanged = onValueChanged,
                                onUiEventForIndex = onUiEventForIndex,
                                backgroundColor
                            )
                        }
                    }
                }
            } else {
                // The non-scrollable path emits the rows directly into the Column, and key() gives
                // them the same identity behaviour as the lazy item keys.
                listItems.value.forEach { listItem ->
                    key(listItem.uniqueKey) {
                        ListItemComposable(
                            item = listItem,
                            onValueChanged = onValueChanged,
                            onUiEventForIndex = onUiEventForIndex,
                            backgroundColor
                        )
                    }
                }
            }
            indexOfFirstErrorField.value = listItems.value.indexOfFirst { it is AttributeListItem && !it.attributeUiState.errorText.isNullOrEmpty() }
            LaunchedEffect(indexOfFirstErrorField.value) {
                // The effect restarts only when the first error position changes, so it scrolls
                // once per change and not on every recomposition; -1, meaning no error, is ignored
                // by scrollToField.
                indexOfFirstErrorField.let {
                    scrollToField(it.value, pageScrollState)
                }
            }

            LaunchedEffect(nonDisplayGroupErrorFieldScrollIndex) {
                // It restarts whenever the caller supplies a new index; the default of -1 never
                // scrolls.
                nonDisplayGroupErrorFieldScrollIndex.let {
                    scrollToField(it, pageScrollState)
                }
            }

            // Whenever the height of the column changes, scroll to the index of the item
            // thats is being (Added/Deleted) from the multi-attribute list
            LaunchedEffect(height.value) {
                // 0.dp is the value before the first layout pass, so nothing happens then. After
                // that, any new height scrolls to the remembered row once, and the index is reset
                // to -1 so later size changes do not scroll again.
                if (height.value != 0.dp) {
                    if (lastClickedItemIndex.value >= 0) {
                        pageScrollState.animateScrollToItem(lastClickedItemIndex.value)
                    }
                    lastClickedItemIndex.value = -1
                }

                Unit
            }
            }
        )
    }


}

@Composable
fun ListItemComposable(
    item:BaseListItem,
    onValueChanged: (ValueChangedEvent) -> Unit,
    onUiEventForIndex: (index: Int) -> (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color
) {
    // The index passed to onUiEventForIndex is the row's list position, which lets a click be
    // replayed later as a scroll target.
    when (item) {
        is AttributeListItem -> {
            Attribute(
                attributeUiState = item.attributeUiState,
                onValueChanged = onValueChanged,
                onUiEvent = onUiEventForIndex(item.index),
                backgroundColor = backgroundColor
            )
        }

        is SpacerListItem -> {
            // Fixed 40dp empty row at the end of scrollable pages that have actions.
            Spacer(modifier = Modifier.fillMaxWidth().height(40.dp))
        }

        is InfoListItem -> {
            InfoMessage(item.message)
        }

    }
}

@Composable
private fun InfoMessage(infoMessage: String) {
    // The third positional argument is the Row's vertical alignment, so the icon and the text are
    // centred on each other.
    return Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(SharedRes.images.info_outline),
            contentDescription = "field-info",
            tint = ModusTheme.colors.primary
        )
        ModusText(
            modifier = Modifier
                .padding(start = 4.dp),
            text = infoMessage,
            style = ModusTheme.typography.body2,
            color = ModusTheme.colors.onSurface
        )
    }
}

/**
 * The scroll lands one row above the target so the row before it stays in view. For example, 5
 * scrolls to 4, while 0 stays 0. A negative index or a null state does nothing.
 */
private suspend fun scrollToField(currentTabVisibleItems: Int, scrollState: LazyListState?) {
    if (currentTabVisibleItems >= 0 && scrollState != null) {
        val index = if (currentTabVisibleItems == 0) 0 else (currentTabVisibleItems - 1)
        scrollState.animateScrollToItem(index)
    }
}

@Composable
fun Attribute(
    attributeUiState : AttributeUiState,
    onValueChanged: (ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    isUseMetric: Boolean = false
) {
    // Logs on every composition of each attribute.
    info("PageField composing " + attributeUiState.columnName)

    // AttributesPage already filters out hidden attributes, so this check matters for callers that
    // use Attribute directly.
    if (attributeUiState.visible) {
        AttributeContainer(
            content = {
            TypeViewComposableFactory.CreateTypeView(
                attributeUiState = attributeUiState,
                onValueChanged = onValueChanged,
                onUiEvent = onUiEvent,
                backgroundColor = backgroundColor
            )
        })
    }
}

@Composable
fun AttributesContainer(
    scrollable: Boolean = true,
    content: @Composable (() -> Unit),
    backgroundColor : Color = ModusTheme.colors.background,
    modifier: Modifier = Modifier
) {
    // The two branches differ only in fillMaxHeight, which the non-scrollable layout adds to fill
    // its parent. Both add the same 70dp trailing spacer after the content.
    if (scrollable) {
        Column(
            modifier
                .background(backgroundColor)
                .padding(top = 15.dp)
        ) {
            content()
            Spacer(modifier = Modifier.size(70.dp))
        }
    } else {
        Column(
            modifier
                .background(backgroundColor)
                .padding(top = 15.dp)
                .fillMaxHeight()
        ) {
            content()
            Spacer(modifier = Modifier.size(70.dp))
        }
    }
}

@Composable
private fun AttributeContainer(
    content: @Composable (() -> Unit)
) {
    // Adds 5dp above and below each attribute view, setting the spacing between rows.
    Box(modifier = Modifier.padding(vertical = 5.dp)) {
        content()
    }
}

@Composable
private fun AttributesLoaded(
    uiState: AttributesUiState,
    initialPageIndex: Int = 0,
    onValueChanged: (ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    info("DomainItemLoaded composing pageIndex $initialPageIndex")
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.background)
                .wrapContentSize()
        ) {
            // Both !! assertions throw if the page at initialPageIndex or the attribute map is
            // null, so callers must pass an index of an existing visible page once loading has
            // finished.
            val currentTab = uiState.getVisiblePageAtIndex(initialPageIndex)
            // The same map is provided as ParentAttributes and also passed to AttributesPage, so
            // rows and nested views see one source.
            CompositionLocalProvider(ParentAttributes provides uiState.domainItemAttributes!!) {
                AttributesPage(
                    attributes = uiState.domainItemAttributes,
                    fields = currentTab!!.fields,
                    isScrollable = currentTab.isPageScrollable,
                    actionsAvailable = uiState.isWorkflowActionsAvailable,
                    onValueChanged = onValueChanged,
                    onUiEvent = onUiEvent,
                    nonDisplayGroupErrorFieldScrollIndex = uiState.nonDisplayGroupErrorFieldScrollIndex
                )
            }
        }
    }
}
