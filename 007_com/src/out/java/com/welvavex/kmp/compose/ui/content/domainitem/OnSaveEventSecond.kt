package com.welvavex.kmp.compose.ui.content.domainitem

/**
 * Suspend helper: `onSaveEvent`
 *
 * Runs the save flow with the captured save options.
 */
private suspend fun DomainItemViewModel.onSaveEvent(
    status: String?,
    syncToEbuilder: Boolean,
    silent: Boolean,
    runScriptsAndValidation: Boolean,
    isBlocking: Boolean,
    closeScreen: Boolean
) =
    DomainItemViewModel.`onSaveEvent$_onSaveEvent`(status, syncToEbuilder, silent, this, runScriptsAndValidation, isBlocking, closeScreen)
