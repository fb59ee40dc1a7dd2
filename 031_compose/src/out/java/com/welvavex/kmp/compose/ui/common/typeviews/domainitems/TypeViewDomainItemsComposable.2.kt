/*
 * Renders related domain items for an attribute editor in three forms: a scrollable lazy list, a
 * collapsible group card and a plain column of cards. Each composable hands layout to a content
 * helper or to RelatedDomainItemCard, forwarding the same onUiEvent callback and
 * attributeColumnName so user actions reach one event handler. The group card owns its expanded
 * flag and an animated arrow angle derived from it.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable

@Composable
fun RelatedDomainItemFormListItem(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>,
    attributeColumnName: String
) {
    // Remembered so the scroll position survives recomposition of this composable.
    val relatedDomainListState = rememberLazyListState()
    LazyListScrollable(
        scrollableModifier = Modifier.fillMaxSize().kmpTestTag("domainItemFormList")
            .padding(bottom = 56.dp),
        lazyListState = relatedDomainListState,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // The receiving lazy list scope is passed as lazyListScope so the helper can emit its
        // items directly into this list.
        relatedDomainItemFormListContent(
            relatedDomainItemDisplayItem = relatedDomainItemDisplayItem,
            onUiEvent = onUiEvent,
            attributeColumnName = attributeColumnName,
            lazyListScope = this
        )
    }

}

@Composable
fun RelatedDomainItemGroupCard(relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,onUiEvent: (AttributeEditorUiEvent) -> Unit, isInitiallyExpanded: Boolean = true,attributeColumnName: String) {
    // Remembered without a key, so isInitiallyExpanded is read only on first composition; a later
    // change to that argument does not reset the flag.
    val expanded = remember { mutableStateOf(isInitiallyExpanded) }

    // Expanding animates the angle from 0f toward 180f, and collapsing animates it back to 0f, so
    // the value is fractional while the transition runs.
    val rotationAngle by animateFloatAsState(
        targetValue = if (expanded.value) 180f else 0f
    )
    ModusCard(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        onClick = {},
        testTag = "relatedDomainItemGroup"
    ) {
        // The MutableState itself is passed, not its value, so the content can both read and
        // toggle expansion; the card's own onClick does nothing.
        relatedDomainItemGroupContent(
        relatedDomainItemDisplayItem = relatedDomainItemDisplayItem,
        onUiEvent = onUiEvent,
        attributeColumnName = attributeColumnName,
        rotationState = rotationAngle,
        isExpanded = expanded
        )
    }
}

@Composable
fun RelatedDomainItemCardList(
    domainItemDisplayItemList: List<DomainItemListDisplayItem>,
    attributeColumnName: String,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Column is not lazy, so every card is composed at once; each card receives its position
        // in the list as index.
        domainItemDisplayItemList
            .forEachIndexed { index, item ->
                RelatedDomainItemCard(
                    domainItemDisplayItem = item,
                    index = index,
                    attributeColumnName = attributeColumnName,
                    onUiEvent = onUiEvent
                )
            }
    }

}
