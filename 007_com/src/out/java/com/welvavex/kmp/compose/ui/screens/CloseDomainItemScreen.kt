/*
 * Calls the back callback when the screen state asks to close.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState

private suspend fun closeDomainItemScreen(
    domainItemUiState: DomainItemUiState?,
    onBack: () -> Unit
) {
    // A null state makes the safe call yield null, which is not true, so onBack is skipped.
    if (domainItemUiState?.closeScreen == true) {
        onBack()
    }
}
