/*
 * Handles a query result by hiding the model's progress dialog and clearing its message, then
 * passing success or error results to the model's matching handlers.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.QueryResultState

import kotlinx.coroutines.flow.update

/** Resets query UI state and delegates to [ModuleViewModel.handleQuerySuccess] or [ModuleViewModel.handleQueryError]. */
class QueryResultHandler(private val model: ModuleViewModel) : suspend (QueryResultState) -> Unit {
    override suspend operator fun invoke(resultState: QueryResultState) {
        model._uiState.update {
            it.copy(
                progressMessage = "",
                showProgressDialog = false
            )
        }
        // An Initial result still gets the reset above but nothing more.
        when (resultState) {
            is QueryResultState.Success -> model.handleQuerySuccess(resultState)
            is QueryResultState.Error -> model.handleQueryError(resultState)
            is QueryResultState.Initial -> { /* no-op */ }
        }
    }
}
