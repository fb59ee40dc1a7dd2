package com.welvavex.kmp.compose.ui.content.domainitem

suspend fun DomainItemViewModel.saveEventCoroutine4(
    status: String,
    syncToEbuilder: Boolean,
    silent: Boolean,
    isBlocking: Boolean,
    closeScreen: Boolean
) {
    // Forwards all arguments unchanged, passing this view model as the fourth.
    DomainItemViewModel.`onSaveEvent$_onSaveEvent`(status, syncToEbuilder, silent, this, isBlocking, closeScreen)
}
