package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState

fun closeScreenIfRequested(domainItemUiState: DomainItemUiState?, onBack: () -> Unit) {
    // A null state does nothing; onBack runs on every call while closeScreen is true.
    domainItemUiState?.let { mDomainItemUiState ->
        if (mDomainItemUiState.closeScreen) {
            // If the screen is requested to be closed, navigate back
            onBack()
        }
    }
}
