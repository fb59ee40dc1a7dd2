/*
 * Draws one lazy-grid cell. It casts the item at the given index to a display item and passes it,
 * with the stored callbacks, to DomainItemListItem.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents

/**
 * Renders an individual domain item cell.
 */
internal class DomainItemListCell(
    private val items: List<Any?>,
    private val onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
    private val onViewOnMap: (Long) -> Unit,
    private val onView3dModels: () -> Unit,
    private val onRaiseEvents: (ModuleViewEvents) -> Unit,
    private val getQuickActionConfig: (String) -> QuickActionConfig,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException if the list holds any other type at this index, so
        // only display items may be routed here.
        val item = (items[index] as DomainItemListDisplayItem)
        // Keyed on the callback, so the wrapper lambda keeps its identity across recompositions
        // until a different onDomainItemSelected is passed.
        val onDomainItemSelectedItem = remember(onDomainItemSelected) {
            { selected: DomainItemListDisplayItem -> onDomainItemSelected(selected) }
        }
        DomainItemListItem(
            item,
            onDomainItemSelectedItem,
            onViewOnMap,
            onView3dModels,
            onRaiseEvents,
            getQuickActionConfig,
        )
    }
}
