/*
 * Calls onBack only when the UI state is non-null and its closeScreen flag is true.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState

internal fun closeScreenIfRequested(
    domainItemUiState: DomainItemUiState?,
    onBack: () -> Unit
) {
    if (domainItemUiState?.closeScreen == true) {
        onBack()
    }
}
