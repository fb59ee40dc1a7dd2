package com.welvavex.kmp.compose.ui.content.domainitem

suspend fun DomainItemViewModel.saveEventCoroutine(
    status: String,
    syncToEbuilder: Boolean,
    silent: Boolean,
    isBlocking: Boolean,
    closeScreen: Boolean
) {
    // Forwards all arguments unchanged to this view model's save.
    _onSaveEvent(status, syncToEbuilder, silent, isBlocking, closeScreen)
}
