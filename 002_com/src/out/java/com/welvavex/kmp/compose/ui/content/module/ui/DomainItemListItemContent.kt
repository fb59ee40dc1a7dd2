/*
 * Renders one lazy-grid cell by looking up the display item at the grid's index and passing it,
 * with the list callbacks, to DomainItemListItem.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

internal class DomainItemListItemContent(
    private val items: List<DomainItemListDisplayItem>,
    private val onDomainItemSelected: (domainItem: DomainItemListDisplayItem) -> Unit,
    private val onViewOnMap: (domainItem: DomainItemListDisplayItem) -> Unit,
    private val onView3dModels: () -> Unit,
    private val onRaiseEvents: (domainItem: DomainItemListDisplayItem) -> Unit,
    private val getQuickActionConfig: (domainItem: DomainItemListDisplayItem) -> DomainItemListQuickActionConfig?
) : @Composable LazyGridItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items; the grid's item count has to match this list's size or
        // the lookup throws.
        val item = items[index]
        // remember keyed on the callback reuses one handler across recompositions and builds a new
        // one only when onDomainItemSelected changes.
        val onSelectHandler =
            remember(key1 = onDomainItemSelected) {
                DomainItemListSelectHandler(
                    onDomainItemSelected = onDomainItemSelected
                )
            }

        DomainItemListItem(
            domainItemDisplayItem = item,
            onDomainItemSelected = onSelectHandler,
            onViewOnMap = onViewOnMap,
            onView3dModels = onView3dModels,
            onRaiseEvents = onRaiseEvents,
            getQuickActionConfig = getQuickActionConfig
        )
    }
}
