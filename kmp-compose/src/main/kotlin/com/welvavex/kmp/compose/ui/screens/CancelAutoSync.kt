/*
 * Logs that auto-sync is being cancelled, then asks the domain item view model to cancel it.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info

internal suspend fun cancelAutoSync(viewModel: DomainItemViewModel) {
    info("In DomainItemScreen -- - cancelling autosync")
    viewModel.cancelAutoSync()
}
