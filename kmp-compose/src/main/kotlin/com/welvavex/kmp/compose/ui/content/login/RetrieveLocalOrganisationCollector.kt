package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface

import kotlinx.coroutines.flow.Flow

class RetrieveLocalOrganisationCollector(
    private val viewModel: LoginViewModel
) {
    /**
     * The current state must implement ViewState or the cast throws ClassCastException. Suspends
     * until the returned flow completes.
     */
    suspend fun run() {
        // Runs the login command on the current state and pushes every resulting state into the UI state.
        (viewModel.loginCommand
            .execute(
                viewModel._uiState.value,
                RetrieveLocalOrganisationNavigateReference(viewModel)
            ) as Flow<LoginUIState>)
            .collect(
                collector = UiStateCollector(viewModel)
            )
    }
}
