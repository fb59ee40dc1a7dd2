/*
 * Renders one grid cell by looking up the display item at a given index and passing it, with the
 * stored callbacks, to DomainItemListItem. The callbacks are set once through the constructor, so
 * each invoke takes only the grid item scope and an index.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig

/**
 * Indexed item renderer for DomainItemList.
 * Uses remember to cache the selection lambda.
 */
class DomainItemListIndexedItem(
    private val items: List<DomainItemListDisplayItem>,
    private val onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    private val onViewOnMap: (Long) -> Unit,
    private val onView3dModels: () -> Unit,
    private val onRaiseEvents: (ModuleViewEvents) -> Unit,
    private val getQuickActionConfig: (String) -> QuickActionConfig
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, since an out-of-range index throws.
        val item = items[index]
        // Keyed on onDomainItemSelected, so the wrapper lambda is rebuilt only when that callback
        // changes between recompositions.
        val handler = remember(onDomainItemSelected) {
            { selected: DomainItemListDisplayItem -> onDomainItemSelected(selected) }
        }
        DomainItemListItem(
            item = item,
            onDomainItemSelected = handler,
            onViewOnMap = onViewOnMap,
            onView3dModels = onView3dModels,
            onRaiseEvents = onRaiseEvents,
            getQuickActionConfig = getQuickActionConfig
        )
    }
}
