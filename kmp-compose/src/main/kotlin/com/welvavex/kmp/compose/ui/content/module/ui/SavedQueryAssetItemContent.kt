/*
 * Renders one saved-query list row, picked by index from a shared item list, sending row events to
 * the view model and navigation to the given callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal class SavedQueryAssetItemContent(
    private val items: List<*>,
    private val moduleViewModel: ModuleViewModel,
    private val onNavigate: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is out of range or if the element is not a FeatureItem.
        val item = items[index] as FeatureItem
        // Recreated only when the view model instance changes
        val onActionClick: (ModuleViewEvents) -> Unit = remember(moduleViewModel) {
            { action -> moduleViewModel.assetItemAction(action) }
        }
        // Row events go to assetItemAction, and onNavigate is passed through unchanged.
        SavedQueryAssetItemListView.SavedQueryAssetListItem(
            featureItem = item,
            onRaiseEvents = onActionClick,
            onNavigate = onNavigate
        )
    }
}
