/*
 * Holds the save arguments for the path SaveEventPreSaveHandler takes when the PreSave script
 * returns null, and replays them into _onSaveEvent on invoke.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope

/** Runs [_onSaveEvent] in the viewModelScope when PreSave produces no script result. */
internal class SaveEventAfterScriptNull(
    private val status: String,
    private val viewModel: DomainItemViewModel,
    private val syncToEbuilder: Boolean,
    private val silent: Boolean,
    private val runScriptsAndValidation: Boolean,
    private val isBlocking: Boolean,
    private val closeScreen: Boolean,
) {
    /**
     * Passes the stored values by position. A swap among the five adjacent Booleans would still
     * compile, so keep their order aligned with _onSaveEvent's parameter list.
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
