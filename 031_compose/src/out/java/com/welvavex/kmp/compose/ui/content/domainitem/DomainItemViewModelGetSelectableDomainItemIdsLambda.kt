/*
 * Gathers the ids of the attribute's related domain items that shouldIncludeChild accepts.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

internal class DomainItemViewModelGetSelectableDomainItemIdsLambda(
private val attribute: AttributeUiState,
private val viewModel: DomainItemViewModel,
) {
suspend operator fun invoke(): Set<Long> {
    // A null relatedDomainItems yields an empty set, and an id that repeats across lists appears
    // once.
    return attribute.relatedDomainItems
        ?.flatMap { it.domainItemList }
        ?.filter { domainItem ->
            viewModel.shouldIncludeChild(
                domainItem,
                attribute,
            )
        }
        ?.map { it.domainItemId }
        ?.toSet() ?: emptySet()
}
}
