/*
 * Wraps one call to _onSaveEvent with all seven arguments fixed at construction, so the call can
 * be passed around and run later from a coroutine.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [_onSaveEvent] with the captured save arguments.
 */
internal class SaveEventRunner(
    private val status: String,
    private val viewModel: DomainItemViewModel,
    private val syncToEbuilder: Boolean,
    private val silent: Boolean,
    private val runScriptsAndValidation: Boolean,
    private val isBlocking: Boolean,
    private val closeScreen: Boolean,
) {
    /**
     * Suspends for the whole of _onSaveEvent and returns its result. The flags are passed by
     * position, so their order must match _onSaveEvent's parameters.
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
