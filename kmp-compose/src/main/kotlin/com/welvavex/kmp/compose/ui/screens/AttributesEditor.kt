/*
 * Renders a record's attributes as an editable form. AttributesEditor waits until the state is
 * loaded. AttributesLoaded then picks one visible page and provides the record's attribute map
 * through ParentAttributes. AttributesPage turns that page's field names into attribute, info and
 * spacer items, shown in a lazy list or a plain column, and ListItemComposable draws each item;
 * attribute items go through Attribute to the type view factory. AttributesPage also scrolls its
 * lazy list to the first field with error text, to an index supplied by the state, and back to the
 * last item that asked for a new list entry.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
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
import androidx.compose.runtime.ProvidableCompositionLocal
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
 * The record's attributes that AttributesLoaded provides to the list fields: the same local the
 * list type views read as parentAttributes. Empty outside a record.
 */
val ParentAttributes: ProvidableCompositionLocal<Map<String, AttributeUiState>> get() = parentAttributes

/**
 * Takes the remaining height of the parent column through weight(1f), and draws nothing while
 * uiState is null or still loading.
 */
@Composable
fun ColumnScope.AttributesEditor(
    uiState: AttributesUiState?,
    initialPageIndex: Int = 0,
    onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
)
{
    info("DomainItemScreen composing")
    Column(modifier = Modifier.weight(1f)) {
        uiState?.let {
            if (!uiState.isLoading) {
                AttributesLoaded(uiState, initialPageIndex, onValueChanged, onUiEvent)
            }
        }
    }
}


/**
 * Expects domainItemAttributes to be set and a visible page to exist at initialPageIndex; either
 * being null throws a NullPointerException through the !! operators.
 */
@Composable
private fun AttributesLoaded(
    uiState: AttributesUiState,
    initialPageIndex: Int = 0,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
)
{
    info("DomainItemLoaded composing pageIndex $initialPageIndex")
    Box(Modifier.fillMaxSize())
    {
            Column(
                modifier = Modifier
                    .background(ModusTheme.colors.background)
                    .wrapContentSize()
            )
            {
                val currentTab = uiState.getVisiblePageAtIndex(initialPageIndex)
                // The same map is provided here and passed to AttributesPage, so the fields on the
                // page and the type views nested in them read identical attribute states.
                CompositionLocalProvider (ParentAttributes provides uiState.domainItemAttributes!!)
                {
                    AttributesPage(
                        attributes = uiState.domainItemAttributes!!,
                        fields = currentTab!!.fields,
                        isScrollable = currentTab.isScrollable,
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
 * Builds the item list for one page. nonDisplayGroupErrorFieldScrollIndex stays at -1 for no
 * scroll, since scrollToField ignores negative indexes. isRenderingPage only changes the modifier
 * used on the scrollable path.
 */
@Composable
fun AttributesPage(
    attributes: Map<String, AttributeUiState>,
    fields: List<String>,
    isScrollable: Boolean,
    isRenderingPage: Boolean = true,
    actionsAvailable: Boolean,
    onValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (event: AttributeEditorUiEvent) -> Unit,
    nonDisplayGroupErrorFieldScrollIndex: Int = -1,
    backgroundColor: Color = ModusTheme.colors.background,
    contentPadding: PaddingValues = PaddingValues(bottom = 70.dp),
)
{
    // Only used on the scrollable path when isRenderingPage is false, as an extra vertical
    // scrollable on the lazy list.
    val listScrollState = rememberScrollState()
    val pageScrollState = rememberLazyListState()
    // Position of the first attribute item with error text, or -1; it is remembered but not saved,
    // and it keys a LaunchedEffect below.
    val indexOfFirstErrorField = remember { mutableStateOf(-1) }
    // Saved across recreation so the page can scroll back to the item whose editor asked for a new
    // list entry.
    val lastClickedItemIndex = rememberSaveable { mutableStateOf(-1) }
    val modifier = Modifier
    // The measured pixel height is stored as a dp value without density conversion. It is only
    // read as a LaunchedEffect key, so only a change in it matters, not its unit.
    val height = remember { mutableStateOf(0.dp) }
    var localModifier = modifier.onGloballyPositioned { height.value = it.size.height.toFloat().dp }

    AttributesContainer(
        modifier = localModifier,
        scrollable = isScrollable, content = {
            info("FormContainer composing")
            val onUiEventForIndex = remember(lastClickedItemIndex, onUiEvent) {
                { index: Int ->
                    { event: AttributeEditorUiEvent ->
                        when (event) {
                            is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem -> {
                                // Records which item created a new multi-attribute entry. When the
                                // page height changes afterwards, the effect keyed on height
                                // scrolls back to it.
                                lastClickedItemIndex.value = index
                            }

                            else -> Unit
                        }
                        // Every event is forwarded, the create-item event included, after its
                        // index has been noted.
                        onUiEvent(event)
                    }
                }
            }

            val listItemsProvider: () -> List<BaseListItem> = remember(
                fields,
                attributes,
                actionsAvailable,
                isScrollable
            ) {
                {
                    // Rebuilt only when fields, attributes, actionsAvailable or isScrollable
                    // change, since the provider is remembered with those keys.
                    val list = mutableListOf<BaseListItem>()

                    // Incremented once per added item, so each item's index equals its position in
                    // the list, as scrollToField expects. For example, with fields [a, b, c],
                    // where a is visible with an info message and b is hidden, a gets 0, a's info
                    // gets 1 and c gets 2.
                    var index = 0
                    fields.forEach {
                        // Field names absent from the map give null and are skipped like hidden
                        // fields.
                        val field = attributes[it]

                        if (field?.visible == true) {
                            list += AttributeListItem(index++, field)

                            // The info item's id is the column name with a suffix, which keeps it
                            // apart from the attribute item of the same field.
                            if (!field.infoMessage.isNullOrEmpty()) {
                                list += InfoListItem(
                                    index++,
                                    field.columnName + "___INFO",
                                    field.infoMessage
                                )
                            }
                        }
                    }

                    // The spacer is added only when workflow actions exist and the page scrolls.
                    if (actionsAvailable && isScrollable) {
                        list += SpacerListItem(index++, "___SPACER")
                    }

                    list
                }
            }

            val listItems by derivedStateOf(listItemsProvider)

            if (isScrollable) {
                // When isRenderingPage is true, no scrollable modifier is added beyond what
                // LazyListScrollable applies itself.
                val scrollModifier = if (isRenderingPage) Modifier
                else Modifier
                    .scrollable(listScrollState, orientation = Orientation.Vertical)

                LazyListScrollable(
                    modifier = scrollModifier,
                    state = pageScrollState,
                    contentPadding = contentPadding
                ) {
                    // Items are keyed by uniqueKey, which must be distinct across the list: a lazy
                    // list rejects duplicate keys.
                    listItems.forEach { listItem: BaseListItem ->
                        item(key = listItem.uniqueKey) {
                            ListItemComposable(
                                item = listItem,
                                onValueChanged = onValueChanged,
                                onUiEventForIndex = onUiEventForIndex,
                                backgroundColor = backgroundColor
                            )
                        }
                    }
                }
            } else {
                // On a non-scrollable page every item is composed at once, and key() keeps each
                // item's state tied to it if the order changes.
                listItems.forEach { listItem: BaseListItem ->
                    key(listItem.uniqueKey) {
                        ListItemComposable(
                            item = listItem,
                            onValueChanged = onValueChanged,
                            onUiEventForIndex = onUiEventForIndex,
                            backgroundColor = backgroundColor
                        )
                    }
                }
            }

            indexOfFirstErrorField.value = listItems.indexOfFirst {
                // Only attribute items count, so the result is a list position or -1 when no field
                // has error text.
                it is AttributeListItem && !it.attributeUiState.errorText.isNullOrEmpty()
            }

            LaunchedEffect(indexOfFirstErrorField.value) {
                // Re-runs only when the position changes, so recomposing with the same error in
                // place does not scroll again.
                scrollToField(indexOfFirstErrorField.value, pageScrollState)
            }
            LaunchedEffect(nonDisplayGroupErrorFieldScrollIndex) {
                scrollToField(nonDisplayGroupErrorFieldScrollIndex, pageScrollState)
            }
            LaunchedEffect(height.value) {
                // Runs on first composition and whenever the page's measured height changes. With
                // lastClickedItemIndex still -1, it does nothing.
                scrollToField(lastClickedItemIndex.value, pageScrollState)
            }
        }, backgroundColor = backgroundColor
    )
}

/**
 * Binds each attribute item's index into its event handler through onUiEventForIndex. A
 * BaseListItem of any type not matched here renders nothing.
 */
@Composable
fun ListItemComposable(
    item: BaseListItem,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEventForIndex: (Int) -> (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color
) {
    when (item) {
        is AttributeListItem -> Attribute(
            attributeUiState = item.attributeUiState,
            onValueChanged = onValueChanged,
            onUiEvent = onUiEventForIndex(item.index),
            backgroundColor = backgroundColor
        )
        is InfoListItem -> InfoMessage(item.message)
        is SpacerListItem -> Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
        )
    }
}

/**
 * Draws a primary-tinted info icon followed by the message text, inset 16 dp on both sides.
 */
@Composable
private fun InfoMessage(infoMessage: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        Icon(
            painter = painterResource(SharedRes.images.info_outline),
            contentDescription = "field-info",
            tint = ModusTheme.colors.primary
        )

        ModusText(
            text = infoMessage,
            style = ModusTheme.typography.body2,
            modifier = Modifier.padding(start = 4.dp),
            color = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Treats currentTabVisibleItems as a list position. For example, 5 animates to item 4 and 0 stays
 * at 0, while -1 or a null state does nothing.
 */
internal suspend fun scrollToField(currentTabVisibleItems: Int, scrollState: LazyListState?) {
    if (currentTabVisibleItems >= 0 && scrollState != null) {
        // Scrolls to the item before the target, if there is one.
        scrollState.animateScrollToItem(if (currentTabVisibleItems == 0) 0 else currentTabVisibleItems - 1)
    }
}

/**
 * Draws nothing for an attribute that is not visible. This repeats the list's filter for callers
 * that use Attribute directly.
 */
@Composable
fun Attribute(
    attributeUiState: AttributeUiState,
    onValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    isUseMetric: Boolean = false
)
{
    info("PageField composing ${attributeUiState.columnName}")
    if (attributeUiState.visible)
    {
        AttributeContainer () {
                // Value changes are passed as onValueChanged, and all other editor events as
                // onUiEvent.
                TypeViewComposableFactory.CreateTypeView(
                    attributeUiState = attributeUiState,
                    onValueChanged = onValueChanged,
                    onUiEvent = onUiEvent,
                    backgroundColor = backgroundColor,
                )
        }
    }
}

/**
 * The two branches differ only in fillMaxHeight on the non-scrollable column. Both add a 70 dp
 * spacer after the content, on top of any contentPadding the lazy list uses. The caller's modifier
 * comes first, so onGloballyPositioned measures the whole padded column.
 */
@Composable
fun AttributesContainer(
    scrollable: Boolean = true,
    content: @Composable () -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
    modifier: Modifier = Modifier,
) {
    if (scrollable) {
        Column(
            modifier = modifier
                .background(backgroundColor)
                .padding(top = 15.dp)
        ) {
            content()
            Spacer(Modifier.size(70.dp))
        }
    } else {
        Column(
            modifier = modifier
                .background(backgroundColor)
                .padding(top = 15.dp)
                .fillMaxHeight()
        ) {
            content()
            Spacer(Modifier.size(70.dp))
        }
    }
}

/**
 * Pads each attribute by 5 dp above and below, which leaves 10 dp between neighbouring attributes.
 */
@Composable
private fun AttributeContainer(content: @Composable () -> Unit) {
    Box(modifier = Modifier.padding(vertical = 5.dp)) {
        content()
    }
}
