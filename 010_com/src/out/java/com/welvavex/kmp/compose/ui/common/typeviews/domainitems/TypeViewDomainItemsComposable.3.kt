/*
 * Composables for showing related domain items in an attribute editor form: a scrolling list that
 * builds its rows through a content extension, a group card with expand and collapse state, and a
 * plain column of item cards. Each one passes the same onUiEvent callback down to the content it
 * builds.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable

/**
 * Tag set on every group card so UI tests can find it.
 */
internal object TypeViewDomainItemsTestTags {
    const val RELATED_DOMAIN_ITEM_GROUP = "relatedDomainItemGroup"
}

@Composable
fun RelatedDomainItemFormListItem(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>,
    attributeColumnName: String,
) {
    // The list state is remembered, so the scroll position lasts across recompositions.
    val listState = rememberLazyListState()
    // Fills the space it is given and keeps 56dp clear at the bottom. The content lambda is
    // remembered with the item list, the callback and the column name as keys, so it is built
    // again only when one of these changes.
    LazyListScrollable(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("domainItemFormList")
            .padding(bottom = 56.dp),
        listState = listState,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        content = remember(
            relatedDomainItemDisplayItem,
            onUiEvent,
            attributeColumnName
        ) {
            { scope ->
                scope.relatedDomainItemFormListItemContent(
                    relatedDomainItemDisplayItem,
                    onUiEvent, attributeColumnName
                )
            }
        }
    )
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
    // This remember has no key, so the starting value is read only once; a later change to
    // isInitiallyExpanded does not reset a card that is already shown.
    val isExpanded = remember { mutableStateOf(isInitiallyExpanded) }
    // The target is 180 degrees when expanded and 0 when collapsed, so toggling isExpanded
    // animates the arrow half a turn. Both state objects go to the card content, which reads and
    // can change them.
    val rotationState = animateFloatAsState(
        targetValue = if (isExpanded.value) 180f else 0f
    )
    // The card click is a remembered empty lambda, so it does nothing and keeps the same instance
    // across recompositions.
    ModusCard(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        modifierTestTag = TypeViewDomainItemsTestTags.RELATED_DOMAIN_ITEM_GROUP,
        onCardClick = remember { {} },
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

    // This is not a lazy layout, so every item is composed at once and the column wraps to their
    // height. An empty list gives an empty column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each card gets its index, which is its position in the list starting at 0.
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
