/*
 * Reacts to a search-completion flag by reading the current per-layer query results from a Compose
 * State and pushing them into the module view model. Only the first map entry is used, and its key
 * is taken as the search text. A Success result fills the asset list and stored query results,
 * then asks the view model to check for a single result; an Error result clears both and raises an
 * error snackbar.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.util.info

/**
 * Event handler when the search of a feature layer is completed.
 * The asset list and search query results are updated from the first search result.
 */
internal class ModuleViewSearchResultHandler(
    private val moduleViewModel: ModuleViewModel,
    private val featureItemsByLayerNameDelegate: State<Map<String, QueryResultState>>
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(status: Boolean) {
        // Each use of this delegated value reads the State's current content at that moment, not a
        // copy taken when the handler was built.
        val featureItemsByLayerName by featureItemsByLayerNameDelegate
        info("AssetItemListComposable: status $status -- featureSearchComplete - " +
            featureItemsByLayerName.size)
        // A false status or an empty map does nothing, so the earlier list state stays as it was.
        if (status && featureItemsByLayerName.isNotEmpty()) {
            // The map's iteration order decides which entry is first; with several layers, the
            // others are ignored.
            val entry = featureItemsByLayerName.entries.first()
            val searchText = entry.key
            val searchResult = entry.value

            when (searchResult) {
                is com.welvavex.data.QueryResultState.Success -> {
                    // Flatten all feature items of the result
                    val allFeatureItems = searchResult.items.values.flatten()
                    // True only when every layer's list is empty, e.g. {A=[], B=[]} gives true
                    // while {A=[], B=[x]} gives false.
                    val filterListEmpty = allFeatureItems.isEmpty()

                    moduleViewModel.updateAssetListUiState(
                        featureItems = searchResult.items,
                        listEmpty = filterListEmpty
                    )
                    moduleViewModel.updateSearchQueryResults(searchText, searchResult.items)
                    moduleViewModel.checkAndTriggerActionForSingleResult()
                }
                is com.welvavex.data.QueryResultState.Error -> {
                    // Handle error case - clear list and show error message
                    moduleViewModel.updateAssetListUiState(
                        featureItems = emptyMap(),
                        listEmpty = true
                    )
                    moduleViewModel.updateSearchQueryResults(searchText, emptyMap())
                    // The list and results are cleared before the error message is shown.
                    moduleViewModel.raiseEvent(ModuleViewEvents.ShowSnackBarMessage(searchResult.message, SnackbarType.ERROR))
                }
                else -> Unit
            }
        }
    }
}
