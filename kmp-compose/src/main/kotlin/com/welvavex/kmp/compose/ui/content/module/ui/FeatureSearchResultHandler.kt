/*
 * Reacts to a finished feature search by pushing its first result into the module view model. On
 * success it updates the asset list, stores the query results under the search text and lets the
 * view model act on a single result. On error it clears both with empty maps and raises an error
 * snackbar carrying the failure message.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.util.info

class FeatureSearchResultHandler(
    private val moduleViewModel: ModuleViewModel,
    private val featureItemsByLayerName: State<Map<String, QueryResultState>>
) {

    suspend operator fun invoke(searchComplete: Boolean) {
        info("AssetItemListComposable: status $searchComplete -- featureSearchComplete - ${featureItemsByLayerName.value.size}")
        // Skips all work until the search is complete and at least one entry exists.
        if (searchComplete && featureItemsByLayerName.value.isNotEmpty()) {
            // Only the map's first entry is used, and its key serves as the search text.
            val entry = featureItemsByLayerName.value.entries.first()
            val searchText = entry.key
            val queryResultState = entry.value

            when (queryResultState) {
                is QueryResultState.Success -> {
                    // Emptiness is judged across all lists, so items {a: [], b: []} flatten to []
                    // and isEmpty is true.
                    val featureItems = queryResultState.items.values.flatten()
                    val isEmpty = featureItems.isEmpty()

                    moduleViewModel.updateAssetListUiState(
                        queryResultState.items,
                        isEmpty
                    )

                    moduleViewModel.updateSearchQueryResults(searchText, queryResultState.items)

                    moduleViewModel.checkAndTriggerActionForSingleResult()
                }

                is QueryResultState.Error -> {
                    moduleViewModel.updateAssetListUiState(
                        emptyMap(),
                        true
                    )
                    moduleViewModel.updateSearchQueryResults(searchText, emptyMap())
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.ShowSnackBarMessage(queryResultState.message, SnackbarType.ERROR)
                    )
                }

                else -> {}
            }
        }
    }
}
