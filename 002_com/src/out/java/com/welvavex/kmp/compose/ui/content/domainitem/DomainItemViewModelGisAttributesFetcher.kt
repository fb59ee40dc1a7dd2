/*
 * Returns the attributes that the view model's fetchChildAttributes produces for its current
 * domainItemData, each definition paired with its UI state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData

internal open class DomainItemViewModelGisAttributesFetcher(private val viewModel: DomainItemViewModel) {
    open suspend operator fun invoke(): Map<AttributeDefinitionData, AttributeUiState> = viewModel.fetchChildAttributes(viewModel.domainItemData)
}
