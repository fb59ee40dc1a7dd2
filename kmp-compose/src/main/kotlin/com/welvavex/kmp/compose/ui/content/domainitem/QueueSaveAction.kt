/*
 * Forwards a domain item save to the view model's queue, passing the blocking flag.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemData

internal suspend fun queueSave(
    viewModel: DomainItemViewModel,
    data: DomainItemData,
    isBlocking: Boolean,
) {
    viewModel.queueEbSave(data, isBlocking)
}
