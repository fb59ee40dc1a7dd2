/*
 * Builds pieces of a type view's domain item screen: a "Sort by" chip, two LazyListScope
 * extensions that add indexed rows for domain items and related domain items, and the content of a
 * related item group card. Each piece takes the screen's event callback or a click callback from
 * its caller and reports user actions through it, without keeping state of its own.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.getFilterChipBackground
import com.welvavex.kmp.compose.theme.getFilterChipText
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.PersistentList

/**
 * Shows a pill-shaped chip with 25dp corners and 1dp elevation, and sends every tap to
 * onClickEvent. What a tap opens is left to the caller.
 */
@Composable
private fun SortByChip(
    onClickEvent:()->Unit
) {
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = {
            onClickEvent()
        },
        label = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Sort by",
                )
            }
        },
        trailingIcon = {
            Icon(
                Icons.Default.ExpandMore,
                contentDescription = null,
            )
        },
        shape = RoundedCornerShape(25.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = getFilterChipBackground(),
            labelColor = getFilterChipText(),
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp),
    )

}

// Domain items are keyed by their id so rows keep their state when the list changes.
private fun LazyListScope.typeViewDomainItemsComposable(
    domainItems: PersistentList<DomainItemListDisplayItem>,
    selectedDomainItemIds: List<String?>,
    attributeUiState: AttributeUiState,
    displayItem: TypeViewDomainItemsDisplayItem,
    onUiEvent: (Any) -> Unit,
) {
    // Lazy list keys must be unique, so two entries in domainItems with the same domainItemId
    // would make the list reject them.
    itemsIndexed(
        items = domainItems,
        key = { _, item -> item.domainItemId }
    ) { index, item ->
    }
}

private fun LazyListScope.relatedDomainItemFormListItem(
    relatedDomainItemDisplayItem: List<RelatedDomainItemDisplayItem>,
    onUiEvent: (Any) -> Unit,
    attributeColumnName: String,
) {
    // No key is given, so rows are identified by their position. Inserting or removing an entry
    // moves any remembered row state onto the rows after it.
    itemsIndexed(
        items = relatedDomainItemDisplayItem,
    ) { index, item ->
    }
}

/**
 * As an extension on AnimatedVisibilityScope, this can only be called inside an AnimatedVisibility
 * content block. It passes only the group's domainItemList to RelatedDomainItemCardList, together
 * with the column name and the event callback.
 */
@Composable
private fun AnimatedVisibilityScope.RelatedDomainItemGroupCardContent(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    attributeColumnName: String,
    onUiEvent: (Any) -> Unit,
){
    Column {
        RelatedDomainItemCardList(
            relatedDomainItemDisplayItem.domainItemList,
            attributeColumnName,
            onUiEvent,
        )
    }
}
