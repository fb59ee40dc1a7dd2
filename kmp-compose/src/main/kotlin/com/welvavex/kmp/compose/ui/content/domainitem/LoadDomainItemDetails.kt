/*
 * Asks the repository to fetch one domain item's details from the server.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

internal suspend fun loadDomainItemDetails(
    viewModel: DomainItemViewModel,
    externalId: String,
) {
    viewModel.domainItemRepository.loadDomainItemDetailsFromServer(externalId)
}
