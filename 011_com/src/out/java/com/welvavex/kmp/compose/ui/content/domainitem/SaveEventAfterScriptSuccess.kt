/*
 * Captures save arguments for the path taken after a successful PreSave script.
 * SaveEventPreSaveHandler starts invoke inside viewModelScope.async and passes that coroutine's
 * own scope.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope

/** Runs [_onSaveEvent] in the viewModelScope after PreSave reports script success. */
internal class SaveEventAfterScriptSuccess(
    private val status: String,
    private val viewModel: DomainItemViewModel,
    private val syncToEbuilder: Boolean,
    private val silent: Boolean,
    private val runScriptsAndValidation: Boolean,
    private val isBlocking: Boolean,
    private val closeScreen: Boolean,
) {
    /**
     * Calls _onSaveEvent with the stored values in constructor order and completes when it does.
     * The handler awaits this completion when isBlocking is true.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        _onSaveEvent(
            status,
            viewModel,
            syncToEbuilder,
            silent,
            runScriptsAndValidation,
            isBlocking,
            closeScreen,
        )
}
