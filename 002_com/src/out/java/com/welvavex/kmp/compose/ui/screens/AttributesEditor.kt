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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.compositionLocalOf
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
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

/**
 * Composable function to render a page of editable attributes.
 *
 * This composable is responsible for displaying the attributes for the currently selected page.
 * It observes changes in the provided UI state and the selected page index to render the appropriate
 * set of editable fields. Changes to attribute values are propagated via the onValueChanged callback,
 * and UI events such as button clicks are communicated through the onUiEvent callback.
 *
 * @param uiState The aggregated UI state holding all attribute data. If null or still loading, the editor will not render the page.
 * @param initialPageIndex The index of the page that should be displayed.
 * @param onUiEvent Lambda that handles UI events, such as button clicks, from the attribute fields.
 * @param onValueChanged Lambda invoked when a field's value changes. Receives a [AttributeEditorUiEvent.ValueChangedEvent]
 *                       describing the modified field.
 */
@Composable
fun ColumnScope.AttributesEditor(
    uiState: AttributesUiState? = null,
    initialPageIndex: Int = 0,
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    info("DomainItemScreen composing")
    Column(
        modifier = Modifier.weight(1f),
    ) {
        // Nothing is drawn while state is null or loading, but the weighted Column still takes its
        // share of the parent.
        if (uiState != null && !uiState.isLoading) {
            AttributesLoaded(
                uiState = uiState,
                initialPageIndex = initialPageIndex,
                onValueChanged = onValueChanged,
                onUiEvent = onUiEvent,
            )
        }
    }
}

/**
 * Composable function that displays the list of attributes for the selected page when data is loaded.
 *
 * It constructs the UI from the provided [uiState] and [initialPageIndex]. This function is responsible for
 * rendering the attribute fields of the page and ensures that changes in attribute values are
 * communicated via the [onValueChanged] callback, while UI actions are handled by [onUiEvent].
 *
 * @param uiState The aggregated state holding attribute data for the current page.
 * @param initialPageIndex The index representing the currently selected page in the attribute list.
 * @param onValueChanged Callback invoked when an attribute's value is updated. It receives a [AttributeEditorUiEvent.ValueChangedEvent].
 * @param onUiEvent Lambda invoked for handling UI events such as button clicks within the page.
 */
@Composable
private fun AttributesLoaded(
    uiState: AttributesUiState,
    initialPageIndex: Int = 0,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    info("DomainItemLoaded composing pageIndex $initialPageIndex")
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.background)
                .wrapContentSize(),
        ) {
            // Both the visible page at this index and domainItemAttributes are force-unwrapped
            // below. A loaded state without them throws instead of rendering.
            val currentTab = uiState.getVisiblePageAtIndex(initialPageIndex)
            val domainItemAttributes = uiState.domainItemAttributes
            CompositionLocalProvider(
                ParentAttributes provides domainItemAttributes!!,
            ) {
                // Provides the full attribute map to descendants through ParentAttributes, while
                // this page shows only currentTab's fields.
                AttributesPage(
                    attributes = domainItemAttributes,
                    fields = currentTab!!.fields,
                    isScrollable = currentTab.isPageScrollable,
                    actionsAvailable = uiState.isWorkflowActionsAvailable,
                    onValueChanged = onValueChanged,
                    onUiEvent = onUiEvent,
                    nonDisplayGroupErrorFieldScrollIndex = uiState.nonDisplayGroupErrorFieldScrollIndex,
                )
            }
        }
    }
}

/**
 * Composable function that renders a single page of attributes in the UI.
 *
 * This function displays a scrollable (if enabled) list of attributes, creating separate items for each attribute
 * and any associated informational messages. It also manages scrolling behavior to automatically navigate to the first
 * field with an error or to the last clicked item. Changes in attribute values are propagated via the
 * [onValueChanged] callback, while other UI events are forwarded through [onUiEvent].
 *
 * @param attributes Map of attribute identifiers to their [AttributeUiState] objects representing current UI state.
 * @param fields List of field identifiers that specify which attributes should be displayed and their order.
 * @param isScrollable Boolean flag indicating whether the page is scrollable.
 * @param isRenderingPage Boolean flag; when false, a vertical scrollable modifier is applied to the list.
 * @param actionsAvailable Boolean flag that controls the addition of an extra spacer item when workflow actions are available.
 * @param onValueChanged Callback invoked when an attribute's value changes. Receives a [AttributeEditorUiEvent.ValueChangedEvent].
 * @param onUiEvent Callback for handling UI events such as button clicks and input actions.
 * @param nonDisplayGroupErrorFieldScrollIndex Index used to scroll to a field that is not visible but has an error.
 * @param backgroundColor The background color for the page.
 * @param contentPadding The padding values to be applied to the lazy list content.
 */
@Suppress("CyclomaticComplexMethod")
@Composable
fun AttributesPage(
    attributes: Map<String, AttributeUiState>,
    fields: List<String>,
    isScrollable: Boolean,
    isRenderingPage: Boolean = true,
    actionsAvailable: Boolean,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    nonDisplayGroupErrorFieldScrollIndex: Int = -1,
    backgroundColor: Color = ModusTheme.colors.background,
    contentPadding: PaddingValues = PaddingValues(bottom = 70.dp),
) {
    val listScrollState = rememberScrollState()
    val pageScrollState = rememberLazyListState()

    val indexOfFirstErrorField = remember { mutableStateOf(-1) }
    // This is saveable, unlike the other state, so the clicked position survives recreation and
    // the re-scroll can still find it.
    val lastClickedItemIndex = rememberSaveable { mutableStateOf(-1) }
    val height = remember { mutableStateOf(0.dp) }

    AttributesContainer(
        scrollable = isScrollable,
        content = {
            info("FormContainer composing")
            val onUiEventForIndex = { index: Int ->
                { event: AttributeEditorUiEvent ->
                    if (event is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem)
                        // Only creating a new multi-attribute list item records its position. A
                        // later height change then scrolls back to that row.
                        lastClickedItemIndex.value = index
                    onUiEvent(event)
                }
            }
            val listItems by derivedStateOf {
                val list = mutableListOf<BaseListItem>()
                // The key grows by one for every row added, info rows included, so it always
                // equals that row's position in list. Positions then match lazy-list item indices
                // for scrollToField.
                var key = 0

                // Rows follow the order of fields. Ids missing from attributes or marked invisible
                // add no row and use no key.
                fields.forEach { fieldId ->
                    attributes[fieldId]?.let { attribute ->
                        if (attribute.visible) {
                            list.add(AttributeListItem(key, attribute))
                            key += 1

                            // An info row is added only after a visible attribute with a non-empty
                            // message, directly below it.
                            if (!attribute.infoMessage.isNullOrEmpty()) {
                                list.add(
                                    InfoListItem(
                                        key,
                                        message = attribute.infoMessage,
                                        uniqueKey = attribute.columnName + "___INFO",
                                    ),
                                )
                                key += 1
                            }
                        }
                    }
                }

                // The trailing spacer is added only in the scrollable layout when workflow actions
                // exist, so the last field can scroll clear of them.
                if (actionsAvailable && isScrollable) {
                    list.add(
                        SpacerListItem(
                            key = key++,
                            uniqueKey = "___SPACER",
                        ),
                    )
                }

                list
            }

            when (isScrollable) {
                true -> {
                    // When the page is not being rendered as a page, the list also gets a vertical
                    // scrollable modifier backed by listScrollState.
                    val modifier = if (isRenderingPage) {
                        Modifier
                    } else {
                        Modifier
                            .scrollable(
                                state = listScrollState,
                                orientation = Orientation.Vertical,
                            )
                    }
                    LazyListScrollable(
                        modifier = modifier,
                        state = pageScrollState,
                        contentPadding = contentPadding,
                    ) {
                        listItems.forEach { listItem ->
                            item(key = listItem.uniqueKey) {
                                ListItemComposable(
                                    item = listItem,
                                    onValueChanged = onValueChanged,
                                    onUiEventForIndex = onUiEventForIndex,
                                    backgroundColor = backgroundColor,
                                )
                            }
                        }
                    }
                }

                // Without a lazy list, every row is composed in the container Column. key() keeps
                // each row's state tied to its uniqueKey as rows appear or disappear.
                false -> listItems.forEach { listItem ->
                    key(listItem.uniqueKey) {
                        ListItemComposable(
                            item = listItem,
                            onValueChanged = onValueChanged,
                            onUiEventForIndex = onUiEventForIndex,
                            backgroundColor = backgroundColor,
                        )
                    }
                }
            }

            indexOfFirstErrorField.value = listItems.indexOfFirst {
                // Only attribute rows with non-empty error text count. The result is -1 when there
                // is none, which scrollToField ignores.
                it is AttributeListItem && !it.attributeUiState.errorText.isNullOrEmpty()
            }

            LaunchedEffect(indexOfFirstErrorField.value) {
                // Keyed on the index, so the page scrolls only when the first error row moves, not
                // on every recomposition.
                scrollToField(indexOfFirstErrorField.value, pageScrollState)
            }

            LaunchedEffect(nonDisplayGroupErrorFieldScrollIndex) {
                // The default of -1 leaves the page where it is. Each new index triggers one
                // scroll.
                scrollToField(nonDisplayGroupErrorFieldScrollIndex, pageScrollState)
            }

            // Re-scroll to the last clicked item whenever the measured height changes
            LaunchedEffect(height.value) {
                // Before any list item is created the index is still -1, so a height change alone
                // does not scroll.
                scrollToField(lastClickedItemIndex.value, pageScrollState)
            }
        },
        backgroundColor = backgroundColor,
        modifier = Modifier.onGloballyPositioned {
            // The value only serves as a change trigger for the re-scroll effect. The pixel height
            // is wrapped in dp without density conversion.
            height.value = it.size.height.dp
        },
    )
}

@Composable
fun ListItemComposable(
    item: BaseListItem,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEventForIndex: (Int) -> (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color,
) {
    when (item) {
        is AttributeListItem -> {
            Attribute(
                attributeUiState = item.attributeUiState,
                onValueChanged = onValueChanged,
                onUiEvent = onUiEventForIndex(item.index),
                backgroundColor = backgroundColor,
            )
        }

        is InfoListItem -> {
            InfoMessage(item.message)
        }

        is SpacerListItem -> {
            // Leaves 40.dp of space below the last field, matching the spacer row added only when
            // actions are available.
            Spacer(Modifier.fillMaxWidth().height(40.dp))
        }
    }
}

@Composable
private fun InfoMessage(infoMessage: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(SharedRes.images.info_outline),
            contentDescription = "field-info",
            tint = ModusTheme.colors.primary,
        )
        ModusText(
            text = infoMessage,
            style = ModusTheme.typography.body2,
            modifier = Modifier.padding(start = 4.dp),
            color = ModusTheme.colors.onSurface,
        )
    }
}

/**
 * A negative index (the -1 sentinel used throughout this file) or a null state does nothing, so
 * callers can pass "not found" straight through.
 */
private suspend fun scrollToField(currentTabVisibleItems: Int, scrollState: LazyListState?) {
    if (currentTabVisibleItems >= 0 && scrollState != null) {
        // Scrolls to the item before the target so one row of context shows above it. For example,
        // a target at 5 scrolls to item 4, while a target at 0 stays at 0.
        val scrollPosition = if (currentTabVisibleItems == 0) 0 else currentTabVisibleItems - 1
        scrollState.animateScrollToItem(scrollPosition)
    }
}

@Composable
fun Attribute(
    attributeUiState: AttributeUiState,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    isUseMetric: Boolean = false,
) {
    info("PageField composing ${attributeUiState.columnName}")
    // Callers outside AttributesPage may pass hidden attributes, so this check returns before any
    // container or padding is emitted.
    if (!attributeUiState.visible) return

    AttributeContainer {
        TypeViewComposableFactory.CreateTypeView(
            attributeUiState = attributeUiState,
            onValueChanged = onValueChanged,
            onUiEvent = onUiEvent,
            backgroundColor = backgroundColor,
        )
    }
}

/**
 * Readers outside a provider get an empty map rather than an error.
 */
val ParentAttributes = compositionLocalOf<Map<String, AttributeUiState>> {
    emptyMap()
}

@Composable
fun AttributesContainer(
    scrollable: Boolean = true,
    content: @Composable () -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    modifier: Modifier = Modifier,
) {
    if (scrollable) {
        Column(
            modifier =
                modifier
                    .background(backgroundColor)
                    .padding(top = 15.dp),
        ) {
            content()
            // There is fixed bottom space after the content in both layouts. It adds to the 70.dp
            // bottom content padding of the lazy list.
            Spacer(Modifier.size(70.dp))
        }
    } else {
        // The non-scrollable variant fills the available height. Otherwise it is identical to the
        // scrollable one.
        Column(
            modifier =
                modifier
                    .background(backgroundColor)
                    .padding(top = 15.dp)
                    .fillMaxHeight(),
        ) {
            content()
            Spacer(Modifier.size(70.dp))
        }
    }
}

@Composable
private fun AttributeContainer(content: @Composable () -> Unit) {
    Box(
        modifier =
            Modifier
                .padding(vertical = 5.dp),
    ) {
        content()
    }
}
