/*
 * Gathers the domain item ids that a select-all on a multi-select attribute should pick from the
 * attribute's related item groups.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

internal suspend fun DomainItemViewModel.loadMultiSelectAllDomainItemIds(attribute: AttributeUiState): Set<Long> {
    // For the assetToInspect column, every related id is returned without filtering.
    if (attribute.columnName == "assetToInspect") {
        return attribute.relatedDomainItems?.flatMap { it.domainItemList }?.map { it.domainItemId }?.toSet() ?: emptySet()
    }
    // Otherwise only ids that are also in this selectable set are kept. Duplicates collapse, and
    // null related items give an empty set.
    val selectableDomainItems = getSelectableDomainItemIds(attribute)
    return attribute.relatedDomainItems?.flatMap { it.domainItemList }?.map { it.domainItemId }
        ?.filter { selectableDomainItems.contains(it) }?.toSet() ?: emptySet()
}
