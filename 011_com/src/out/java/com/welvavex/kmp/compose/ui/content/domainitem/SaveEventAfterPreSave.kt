/*
 * Bundles the seven save arguments so one save can run later as a single call that takes a
 * CoroutineScope; invoke passes them to _onSaveEvent.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope

/** Runs [_onSaveEvent] with the captured save arguments. */
internal class SaveEventAfterPreSave(
    private val status: String,
    private val viewModel: DomainItemViewModel,
    private val syncToEbuilder: Boolean,
    private val silent: Boolean,
    private val runScriptsAndValidation: Boolean,
    private val isBlocking: Boolean,
    private val closeScreen: Boolean,
) {
    /**
     * Suspends until _onSaveEvent returns and gives back its result. The five Booleans are passed
     * by position, so their order here must match _onSaveEvent's parameters.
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
