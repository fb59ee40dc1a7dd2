/*
 * Calls onBack only when the UI state has closeScreen set to true; a null state does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState

internal fun closeScreenOnBack(domainItemUiState: DomainItemUiState?, onBack: () -> Unit) {
    if (domainItemUiState?.closeScreen == true) {
        onBack()
    }
}
