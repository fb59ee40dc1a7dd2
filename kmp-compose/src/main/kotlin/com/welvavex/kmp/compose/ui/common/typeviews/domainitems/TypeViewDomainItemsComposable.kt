/*
 * Renders a domain-items attribute as either expandable group cards of associated forms or a
 * filter bar above a flat list of item cards. TypeViewDomainItemsComposable builds a
 * TypeViewDomainItemsDisplayItem from the AttributeUiState and flattens its groups into
 * DomainItemListDisplayItem entries. It then picks a branch from the attribute type of the first
 * group. Both branches hand a remembered LazyListScope lambda to LazyListScrollable inside a
 * height-capped Box. User actions leave through onUiEvent as AttributeEditorUiEvent values:
 * select, add, delete and zoom to all on the map. Each card keeps its own expansion and
 * sheet-visibility state in remembered state.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet
import kotlinx.coroutines.launch
import androidx.compose.foundation.Image
import androidx.compose.ui.graphics.Color
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.modus.AssetBadge
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyListScope
import kotlinx.collections.immutable.PersistentList
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.rotate
import com.welvavex.kmp.compose.ui.common.ImageButton
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.util.toImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.ui.content.module.ui.ActionFooterComposable
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.foundation.clickable
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.EllipsizeTextStyle
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText

// Filter icon with a small dot badge marking that filters are applied.
@Composable
private fun filterBadgedBox() {
    // The 9dp badge is shifted 4dp left and 6dp down so it sits over the top-right corner of the
    // 28dp filter icon inside the 30dp box.
    BadgedBox(
        badge = {
            Badge(
                modifier = Modifier
                    .size(9.dp)
                    .offset((-4).dp, 6.dp),
                backgroundColor = ModusTheme.colors.primary
            ) {
                // The dot is tinted with the badge's own background colour, so the badge reads as
                // a single solid dot.
                Icon(
                    painter = painterResource(SharedRes.images.ic_blue_dot),
                    contentDescription = "All Filter Applied Icon",
                    modifier = Modifier,
                    tint = ModusTheme.colors.primary
                )
            }
        },
        modifier = Modifier.size(30.dp)
    ) {
        Icon(
            painter = painterResource(SharedRes.images.ic_filter),
            contentDescription = "FilterBar Filter Icon",
            modifier = Modifier.size(28.dp),
            tint = ModusTheme.colors.onTertiary
        )
    }
}

/**
 * Sort label followed by a count in parentheses; the count is the fixed text (1) and is not
 * derived from any state.
 */
@Composable
private fun sortByText() {
    ModusText(
        text = "${SharedRes.strings.sort_by.text()} (1)",
        style = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface
    )
}

@Composable
private fun sortByDropDownIcon() {
    // The test tag lets UI tests find the drop-down arrow of the sort chip.
    Icon(
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = "Sort By Drop Down Icon",
        modifier = Modifier.kmpTestTag("SortByChipDropDownIcon"),
        tint = ModusTheme.colors.onSurface
    )
}

// Shows the associated forms list when the first domain item carries associated forms,
// otherwise the filter bar above a scrollable list of the domain items.
@Composable
fun TypeViewDomainItemsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit) {
    // Rebuilt on every recomposition; a null relatedDomainItems list becomes an empty one, so the
    // checks below need no null handling.
    val displayItem = attributeUiState.createTypeViewDomainItemDisplayItem()

    // Flattens the groups in order, e.g. groups holding 2 and 3 items give one list of 5 entries,
    // the first group's items first.
    val domainItems = convertToDomainItemListDisplayItems(displayItem.domainItems)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Only the first group's attribute type picks the branch. An empty list always takes the
        // flat-list branch, as does a list whose later groups are associated forms but whose first
        // group is not.
        if (displayItem.domainItems.isNotEmpty() && (displayItem.domainItems[0].attributeType == DomainItemAttributeType.ASSOCIATED_FORMS)) {

            // Receives the unflattened groups, because this branch draws one card per group rather
            // than one per item.
            RelatedDomainItemFormListItem(attributeUiState, onUiEvent, displayItem.domainItems, displayItem.attributeColumnName)
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top
            ) {

                // AllFilterBar flattens attributeUiState.relatedDomainItems itself rather than
                // reusing domainItems, so both must stay derived from the same source.
                AllFilterBar(attributeUiState, onUiEvent)

                // Remembered inside this branch, so the scroll position is lost if the composable
                // switches to the associated-forms branch and back.
                val lazyListState = rememberLazyListState()

                // The list content lambda is rebuilt only when one of the four keys changes by
                // equality. A new onUiEvent instance from the caller on each recomposition
                // therefore also rebuilds it.
                val content = remember(domainItems, displayItem, attributeUiState, onUiEvent) { domainItemListContent(domainItems,displayItem,attributeUiState,onUiEvent)

                }

                // The 56dp bottom padding leaves space below the last item. The box bounds the list's scrollbar too.
                Box(Modifier.heightIn(max = 456.dp)) { LazyListScrollable(
                    modifier = Modifier
                        .fillMaxSize()
                        .kmpTestTag("childDomainItemList")
                        .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 56.dp)
                        // at most 400 dp in a scrolling form page (no height bound); a bounded screen is filled
                        .heightIn(max = 400.dp),
                    state = lazyListState,
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    content = content
                ) }
            }
        }
    }
}

/**
 * Lists the related domain item groups using the same sizing as the flat list: a 456dp outer cap,
 * a 400dp list cap and 56dp of bottom padding.
 */
@Composable
private fun RelatedDomainItemFormListItem(attributeUiState: AttributeUiState, onUiEvent: (AttributeEditorUiEvent) -> Unit,domainItems: List<RelatedDomainItemDisplayItem>,attributeColumnName:String) {
    // Scroll state for the group list; like the flat list's state it does not survive leaving this
    // branch.
    val listState = rememberLazyListState()
    // One expandable group card per related domain item type (the box bounds the list's scrollbar too).
    Box(Modifier.heightIn(max = 456.dp)) { LazyListScrollable(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("domainItemFormList")
            .padding(bottom = 56.dp)
            .heightIn(max = 400.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        content = remember(domainItems, onUiEvent, attributeColumnName) {
            { relatedDomainItemFormList(domainItems, onUiEvent, attributeColumnName) }
        }
    ) }
}

/**
 * Shared test tags, internal so tests in the same module can match the tag set on each group card.
 */
internal object TypeViewDomainItemsTestTags {
    const val RELATED_DOMAIN_ITEM_GROUP = "relatedDomainItemGroup"
}

/**
 * Related Domain Item Group Card that can be expanded and collapsed; its arrow rotates
 * with the expanded state
 */
@Composable
fun RelatedDomainItemGroupCard(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    isInitiallyExpanded: Boolean = true,
    attributeColumnName: String
) {
    // Plain remember: isInitiallyExpanded is read only on first composition, and the state is lost
    // when the card leaves composition, for example when it scrolls out of the lazy list.
    val isExpanded = remember { mutableStateOf(isInitiallyExpanded) }
    // Animates the chevron between 0 and 180 degrees. A collapsed card keeps the arrow unrotated,
    // and expanding turns it half a circle.
    val rotationState = animateFloatAsState(
        targetValue = if (isExpanded.value) 180f else 0f
    )
    // The click handler does nothing and is remembered once, so the same instance is passed on
    // every recomposition; expansion is driven by the header's chevron button instead.
    ModusCard(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        testTag = TypeViewDomainItemsTestTags.RELATED_DOMAIN_ITEM_GROUP,
        onClick = remember { {} },
        content = {
            relatedDomainItemGroupCardContent(
                relatedDomainItemDisplayItem,
                onUiEvent, attributeColumnName, rotationState, isExpanded
            )
        }
    )
}

/**
 * Displays a list of related domain items as cards
 */
@Composable
fun RelatedDomainItemCardList(
    domainItemDisplayItemList: List<DomainItemListDisplayItem>,
    attributeColumnName: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {

    // A plain Column, not a lazy list, so every item of the group is composed at once inside the
    // group's single lazy-list entry.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each entry becomes a RelatedDomainItemCard in list order, receiving its position in this
        // group as index.
        domainItemDisplayItemList.forEachIndexed { index, item ->
            RelatedDomainItemCard(
                domainItemDisplayItem = item,
                attributeColumnName = attributeColumnName,
                index = index,
                onUiEvent = onUiEvent
            )
        }
    }
}

// Footer for attachment domain items. It lays out a row with an unsynced marker
// and, when attachments exist, a box holding an attachment button and a count badge.
@Composable
fun AttachmentDomainItemFooter(
    onUiEvent: (AttributeEditorUiEvent) -> Unit = { event -> },
    attributeColumnName: String,
    domainItemDisplayItem: DomainItemListDisplayItem,
    attachmentListDisplayItem: List<AttachmentListDisplayItem>,
) {
    // Footer row containing the optional unsynced indicator and the attachment action.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Show the unsynced icon only when the domain item is unsynced.
        if (domainItemDisplayItem.isUnsynced) {
            // The content description comes from string resources here, while
            // RelatedDomainItemFooter uses a literal.
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = stringResource(SharedRes.strings.unsynced),
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }

        // Render the attachment control only when there are attachments.
        if (attachmentListDisplayItem.isNotEmpty()) {
            // The Box lets the badge align to its top-end corner. The 6dp x offset pushes the
            // badge partly past the button's right edge.
            Box(
                modifier = Modifier
            ) {
                // Button that reports the domain item as selected for this attribute column.
                RoundedImageButton(
                    buttonImage = painterResource(SharedRes.images.attachment_icon),
                    buttonSize = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.attachments),
                    backgroundColor = Color.Transparent,
                    onClick = {
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName
                            )
                        )
                    },
                )

                // Overlay the attachment count badge on the button.
                AssetBadge(
                    size = BadgeSize.AssetBadgeSize.Default,
                    type = ModusBadgeType.AssetBadgeType.Default,
                    count = attachmentListDisplayItem.size,
                    maxCountString = text(SharedRes.strings.badge_asset_99plus),
                    modifier = Modifier.align(Alignment.TopEnd).offset(x = 6.dp)
                )
            }

        }
    }
}

// Footer row of a related domain item, holding an optional unsynced icon
// and an optional button that shows the item on the map.
@Composable
fun RelatedDomainItemFooter(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onViewOnMap: (Long) -> Unit,
) {
    // Row holding the unsynced icon on the left and the map button on the right, with either one
    // optional.
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This if has no braces, so it covers only the Image; the Spacer below is always laid out.
        if (domainItemDisplayItem.isUnsynced)
        Image(
            painter = painterResource(SharedRes.images.ic_unsynced),
            contentDescription = "Unsynced Icon",
            modifier = Modifier.kmpTestTag("Unsynced Icon")
        )
        // The weighted Spacer takes all spare width, so the map button stays at the end of the row
        // even when the unsynced icon is absent.
        Spacer(modifier = Modifier.weight(1f)) // Ensures right arrange
         // Also unbraced: only the map button depends on showViewOnMap. The click passes the
         // item's id to the caller's onViewOnMap.
         if (domainItemDisplayItem.showViewOnMap)
            RoundedImageButton(
                buttonImage = painterResource(SharedRes.images.location_on),
                buttonSize = 32.dp,
                contentDescription = stringResource(SharedRes.strings.map_marker),
                onClick = { onViewOnMap(domainItemDisplayItem.domainItemId) })
    }
}

// One lazy list entry per domain item, without keys or content types.
private fun LazyListScope.typeViewDomainItemsList(
    domainItems: PersistentList<DomainItemListDisplayItem>,
    displayItem: TypeViewDomainItemsDisplayItem,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // Without a key each entry's remembered state is tied to its position, so inserting or
    // removing an item shifts that state onto its neighbours.
    itemsIndexed(domainItems) { index, domainItem ->
        RelatedDomainItemCard(
            domainItemDisplayItem = domainItem,
            attributeColumnName = displayItem.attributeColumnName,
            index = index,
            onUiEvent = onUiEvent
        )
    }
}

// The content of the domain item list, handed to LazyListScrollable.
private fun domainItemListContent(
    domainItems: PersistentList<DomainItemListDisplayItem>,
    displayItem: TypeViewDomainItemsDisplayItem,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
): LazyListScope.() -> Unit = { typeViewDomainItemsList(domainItems, displayItem, attributeUiState, onUiEvent) }

/**
 * One lazy-list entry per group, without keys. Each group card uses the default
 * isInitiallyExpanded of true, so every group starts expanded.
 */
private fun LazyListScope.relatedDomainItemFormList(
    relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    attributeColumnName: String
) {
    // The index is ignored; no key is given, so remembered expansion state follows list position
    // rather than the group.
    itemsIndexed(relatedDomainItemDisplayItem) { _, relatedDomainItem ->
        RelatedDomainItemGroupCard(
            relatedDomainItemDisplayItem = relatedDomainItem,
            attributeColumnName = attributeColumnName,
            onUiEvent = onUiEvent
        )
    }
}

/**
 * Shares its name with the five-parameter overload below. As an AnimatedVisibilityScope extension
 * it can be called only where that scope is the implicit receiver.
 */
@Composable
private fun AnimatedVisibilityScope.relatedDomainItemGroupCardContent(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    attributeColumnName: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
){
    // Wraps the card list so the animated content has a single root.
    Column(){
        // Arguments are positional and follow RelatedDomainItemCardList's order: item list, column
        // name, then handler.
        RelatedDomainItemCardList(
            relatedDomainItemDisplayItem.domainItemList,
            attributeColumnName,
            onUiEvent
        )
    }
}

/**
 * Builds the inside of a group card: a header row that toggles expansion and adds items, above the
 * group's item list shown only while expanded.
 */
@Composable
private fun relatedDomainItemGroupCardContent(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    attributeColumnName: String,
    rotationState: State<Float>,
    isExpandedState: MutableState<Boolean>
) {
    // Stacks the header row above the animated item list, both aligned to the start edge.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row with expand/collapse control and add button.
        Row(
            modifier = Modifier.padding(vertical = 16.dp, horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each click flips the expanded flag, which retargets the rotation animation, e.g.
            // from 180 back to 0 degrees when collapsing.
            ImageButton(
                buttonImage = SharedRes.images.chevron_down,
                modifier = Modifier.size(24.dp)
                    .rotate(relatedDomainItemGroupCardRotation(rotationState = rotationState))
                    .kmpTestTag("expandAndCollapseButton"),
                tint = ModusTheme.colors.onSurface,
                contentDescription = "Expand and Collapse Icon",
                onClick = {
                    setRelatedDomainItemGroupCardIsExpanded(
                        isExpandedState,
                        !relatedDomainItemGroupCardIsExpanded(isExpandedState = isExpandedState)
                    )
                }
            )
            // Falls back to the literal "Smart Forms" when the group has no type description.
            ModusText(
                text = relatedDomainItemDisplayItem.domainItemTypeDescription ?: "Smart Forms",
                style = ModusTheme.typography.h5,
                modifier = Modifier.weight(1f),
                color = ModusTheme.colors.onSurface
            )
            // The type id for a new child comes from the group's first item. An empty group, or a
            // first item with a null domainItemTypeId, sends no event.
            ImageButton(
                modifier = Modifier.size(24.dp),
                buttonImage = SharedRes.images.ic_add,
                contentDescription = text(SharedRes.strings.add),
                onClick = {
                    relatedDomainItemDisplayItem.domainItemList.firstOrNull()?.run {
                        // The event carries the attribute's column name and the group's item type
                        // id.
                        domainItemTypeId?.let { relatedDomainItemTypeId ->
                            onUiEvent(
                                AttributeEditorUiEvent.OnAddChildDomainItemEvent(
                                    attributeColumnName,
                                    relatedDomainItemTypeId
                                )
                            )
                        }
                    }
                },
                tint = ModusTheme.colors.primary
            )
        }
        // Show the group's items only while the group is expanded.
        AnimatedVisibility(visible = relatedDomainItemGroupCardIsExpanded(isExpandedState = isExpandedState)) {
            // Resolves to the AnimatedVisibilityScope extension overload. Only three named
            // arguments are passed, and the other overload has no defaults for rotationState and
            // isExpandedState.
            relatedDomainItemGroupCardContent(
                relatedDomainItemDisplayItem = relatedDomainItemDisplayItem,
                attributeColumnName = attributeColumnName,
                onUiEvent = onUiEvent
            )
        }
    }
}

/**
 * Reading the value during composition subscribes the header to the animation, so it recomposes on
 * each animation frame.
 */
private fun relatedDomainItemGroupCardRotation(rotationState: State<Float>): Float = rotationState.value

/**
 * Called both from the click handler, where it reads the current value once, and from composition,
 * where the read subscribes AnimatedVisibility to changes.
 */
private fun relatedDomainItemGroupCardIsExpanded(isExpandedState: MutableState<Boolean>): Boolean = isExpandedState.value

private fun setRelatedDomainItemGroupCardIsExpanded(isExpandedState: MutableState<Boolean>, expanded: Boolean) {
    // Writing the state schedules recomposition of every composable that read it, which starts the
    // rotation and visibility animations.
    isExpandedState.value = expanded
}

// The actions of a related domain item card: edit it or delete it.
@Composable
private fun MoreActionsSheetContent(onOptionSelected: (String) -> Unit) {
    // Bottom padding keeps the last action clear of the sheet's lower edge.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        // The action keys must match the strings handled in RelatedDomainItemCard; a key not
        // listed there does nothing when picked. Each key also forms a test tag, e.g.
        // relatedDomainItemAction_EDIT.
        listOf("EDIT" to SharedRes.strings.edit, "DELETE" to SharedRes.strings.delete).forEach { (action, label) ->
            Text(
                text = stringResource(label),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOptionSelected(action) }
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .kmpTestTag("relatedDomainItemAction_$action"),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
            )
        }
    }
}

private fun relatedDomainItemCardShowMoreActionsSheet(showMoreActionsSheetState: MutableState<Boolean>): Boolean {
    return showMoreActionsSheetState.value
}

/**
 * Card showing a domain item's title, an optional unsynced icon and a more button. The button
 * opens a bottom sheet whose EDIT and DELETE choices become selection and delete events for this
 * item and column.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RelatedDomainItemCard(
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    index: Int,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // Coroutine scope tied to this card's composition; its jobs are cancelled when the card leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Sheet state shared by the open and close paths, so both animate the same sheet.
    val moreActionsSheetState = rememberModalBottomSheetState()
    // Decides whether the ModalBottomSheet is composed at all. Held in plain remember, so an open
    // sheet is lost if the card is disposed.
    var showMoreActionsSheet by remember { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted modifier gives the title the width left after the icons, keeping the
            // icons at the end of the row.
            ModusText(
                domainItemDisplayItem.title,
                ModusTheme.typography.h5,
                Modifier.weight(1f),
                ModusTheme.colors.primary,
            )
            // The unsynced icon appears only for unsynced items and sits between the title and the
            // more button.
            if (domainItemDisplayItem.isUnsynced) {
                Image(
                    painterResource(SharedRes.images.ic_unsynced),
                    "Unsynced Icon",
                    Modifier
                        .padding(4.dp)
                        .size(24.dp)
                        .kmpTestTag("Unsynced Icon"),
                )
            }
            // The trailing lambda is the click handler of the more button.
            ImageButton(
                SharedRes.images.ic_more_vertical,
                Modifier
                    .size(24.dp)
                    .kmpTestTag("moreIconButtonTag"),
                ModusTheme.colors.onSurface,
                "More Icon Button",
            ) {
                // Setting the flag puts the ModalBottomSheet into composition; show() then
                // suspends in this scope while the sheet animates to shown.
                scope.launch {
                    showMoreActionsSheet = true
                    moreActionsSheetState.show()
                }
            }
        }
    }

    // The sheet is composed only while the flag is true, so a hidden card holds no sheet.
    if (showMoreActionsSheet) {
        // Hides first, then drops the sheet from composition once the hide job completes.
        // invokeOnCompletion also runs if that job is cancelled, so the flag is still cleared.
        val onClose: () -> Unit = {
            scope.launch { moreActionsSheetState.hide() }.invokeOnCompletion {
                showMoreActionsSheet = false
            }
        }
        // Swiping the sheet away or tapping outside it goes through the same onClose path as
        // picking an action.
        ModalBottomSheet(
            onDismissRequest = onClose,
            sheetState = moreActionsSheetState,
        ) {
            // Handles the action picked in the more-actions sheet
            val onOptionsSelected: (String) -> Unit = { actionName ->
                when (actionName) {
                    "EDIT" -> {
                        // onClose only launches the hide and returns at once, so the selection
                        // event is sent while the sheet is still animating out.
                        onClose()
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName,
                            )
                        )
                    }
                    "DELETE" -> {
                        onClose()
                        // The delete event carries the same id and column pair as the edit path.
                        onUiEvent(
                            AttributeEditorUiEvent.OnDeleteFormListItemEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName,
                            )
                        )
                    }
                }
            }
            // Forwards each picked action key to the handler above.
            MoreActionsSheetContent(onOptionSelected = { onOptionsSelected(it) })
        }
    }
}

/**
 * Shows a domain item's badges, each with its own colours and optional icon, wrapped over as many
 * lines as the width needs.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedDomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
) {
    Surface(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Badges Row
            FlowRow(
                modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One badge per entry, in list order. An empty list still lays out an empty row
                // with its 4dp vertical padding.
                domainItemDisplayItem.badges.forEach {
                    // When borderColor is null the border uses the background colour, so the
                    // border blends in. The badge icon is converted to an ImageBitmap on every
                    // recomposition.
                    ModusBadge(
                        modifier = Modifier
                            .background(it.backgroundColor, ModusTheme.shapes.standardButton)
                            .border(
                                1.dp,
                                it.borderColor ?: it.backgroundColor,
                                ModusTheme.shapes.standardButton,
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .height(24.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                        text = it.text,
                        textColor = it.textColor,
                        imageBitmap = it.badgeIcon?.toImageBitmap(),
                    )
                }
            }
        }
    }
}

/** Handler for attachment footer UI events that does nothing. */
private fun attachmentDomainItemFooterIgnoreEvent(event: AttributeEditorUiEvent) { }

// Shows the filter, sort and zoom-all controls of the domain items type view.
// The bar is laid out only when one of them, or the add button, is enabled.
@Composable
private fun AllFilterBar(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // May be null; the conversion below turns null into an empty list.
    val relatedDomainItems = attributeUiState.relatedDomainItems

    val domainItemListDisplayItems = convertToDomainItemListDisplayItems(relatedDomainItems)

    // A null config hides the filter chip, and the same holds for the sort chip below.
    val showFilterChip = attributeUiState.config?.showFilter ?: false

    val showSortChip = attributeUiState.config?.showSort ?: false

    // True if any item in any group offers a map view; an empty or null list gives false and hides
    // the button.
    val showZoomAllButton = domainItemListDisplayItems.any { it.showViewOnMap }

    val showAddButton = attributeUiState.showAddButton
    if (
        showAddButton
        || showFilterChip
        || showSortChip
        || showZoomAllButton
    ) {
        // Fixed 48dp height, with the 12dp bottom padding taken from inside it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp, top = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (showFilterChip) {
                // The icon uses the chip text colour so it matches the sort chip beside it.
                IconButton(
                    modifier = Modifier.kmpTestTag("AllFilterIcon"),
                    onClick = { },
                    content = {
                        Icon(
                            painter = painterResource(SharedRes.images.ic_filter),
                            contentDescription = null,
                            tint = filterChipText,
                        )
                    }
                )
            }

            if (showSortChip) {
                SortByChip(
                    onClickEvent = {

                    },
                )
            }

            if (showZoomAllButton) {
                // The weighted Spacer pushes the zoom-all button to the row's end, whichever chips
                // are shown before it.
                Spacer(Modifier.weight(1f))
                // Sends the attribute's definition id so the map can show all of this attribute's
                // items.
                ModusButton(
                    text = text(SharedRes.strings.zoom_all),
                    leadingIcon = SharedRes.images.location_on,
                    size = ButtonSize.X_SMALL,
                    style = ButtonStyle.PRIMARY_VARIANT,
                    type = ButtonType.PILL,
                    onClick = {
                        onUiEvent(AttributeEditorUiEvent.OnAssetViewAllOnMapEvent(attributeUiState.attributeDefinitionId))
                    }
                )
            }
        }

    }
}

@Composable
private fun SortByChip(
    onClickEvent: () -> Unit,
) {
    // Pill-shaped chip with an ellipsized sort label and a trailing arrow whose description reuses
    // the same sort title.
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = {  onClickEvent() },
        label = { Text(text = text(SharedRes.strings.title_sort), style = EllipsizeTextStyle)},
        trailingIcon = {
            Icon(
                painter = painterResource(SharedRes.images.arrow_downward),
                contentDescription = text(SharedRes.strings.title_sort),
                tint = filterChipText,
            )
        },
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp),
        shape = RoundedCornerShape(25.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackground,
            labelColor = filterChipText
        ),
    )
}
