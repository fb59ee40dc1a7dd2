package com.welvavex.kmp.compose.ui.content.domainitem

/**
 * Marks the given assets for deletion and flags their relationships to the current domain item as deleted.
 */
fun removeAssetRelationships(
    assetsToBeRemoved: List<Long>,
    model: DomainItemViewModel,
) {
    assetsToBeRemoved.forEach { child ->
        model.domainItemRepository.markDomainItemForDeletion(child)
        // When domainItemData is null the parent id is -1, yet the child is still marked for
        // deletion.
        model.workDatabase.domainItemRelationshipQueries.updateRelationshipStatusToDeletedByChildAndParentDomainItem(childDomainItemId = child, parentDomainItemId = model.domainItemData?.internalid ?: -1)
    }
}
