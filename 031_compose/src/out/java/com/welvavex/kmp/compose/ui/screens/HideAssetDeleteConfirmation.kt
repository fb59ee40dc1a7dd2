package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Hides the asset delete confirmation dialog without modifying the selected attribute.
 * @param viewModel DomainItemViewModel used to hide the confirmation dialog.
 */
suspend fun hideAssetDeleteConfirmation(viewModel: DomainItemViewModel) {
    // Cancel path: no remove event is sent, so the selection stays as it is.
    viewModel.hideAssetDeleteConfirmationDialog()
}
