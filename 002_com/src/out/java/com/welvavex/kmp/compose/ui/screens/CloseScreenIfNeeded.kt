package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState

/** Calls [onBack] when the UI state asks to close the screen. */
internal suspend fun closeScreenIfNeeded(
    domainItemUiState: DomainItemUiState?,
    onBack: () -> Unit,
) {
    // A null state or a false closeScreen leaves the screen open.
    if (domainItemUiState?.closeScreen == true) onBack()
}
