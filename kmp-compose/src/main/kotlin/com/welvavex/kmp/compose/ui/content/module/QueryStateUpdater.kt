/*
 * Applies a chosen query: marks its id as selected for the current classification, saves it as a
 * user preference keyed by that classification, then updates the owner's UI state.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueryState

internal class QueryStateUpdater(
    private val queryState: QueryState,
    private val owner: ModuleViewModel,
) {
    suspend operator fun invoke() {
        // The repository call gets the classification id even when it is null. The preference
        // below is written only when the id is non-null.
        QueriesRepository.setSelectedQueryId(queryState.queryId.toInt(), GlobalState.currentClassificationId)
        val classificationId = GlobalState.currentClassificationId
        if(classificationId != null) {
            UserPrefUtils.setPref(classificationId, queryState.queryId.toInt())
        }

        owner.updateSelectedQueryUiState(queryState)
    }
}
