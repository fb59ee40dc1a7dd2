/*
 * Asks the domain item view model to start auto-sync; nothing else happens here.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun startAutoSyncOnBack(viewModel: DomainItemViewModel) {
    viewModel.startAutoSync()
}
