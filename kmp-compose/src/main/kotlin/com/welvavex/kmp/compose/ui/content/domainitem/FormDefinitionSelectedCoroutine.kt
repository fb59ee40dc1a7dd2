/*
 * Waits for a navigation result and, if it is a DomainItemResult with an internal id, loads that
 * domain item and stores it as the only value of the "associatedForms" attribute. It then saves
 * the current item. The status is "COMPLETE" when the repository finds a complete record for
 * domainItemId, and otherwise "DRAFT" followed by formModified().
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldData

suspend fun DomainItemViewModel.formDefinitionSelectedCoroutine(
    onNavigateForResult: suspend (String) -> Any?,
    route: String
) {

    // Suspends until the navigated screen returns; null or any other result type ends the function
    // with no change.
    val result: Any? = onNavigateForResult(route)

    if (result is DomainItemResult) {

        result.internalId?.let {
            // If the UI state has no attributes map or no "associatedForms" entry, nothing is
            // saved.
            val domainItemAttributes = domainItemUiState.value
                .attributes
                .domainItemAttributes
            val mutableAttributes = domainItemAttributes?.toMutableMap()

            val targetAttr: AttributeUiState? = mutableAttributes
                ?.get("associatedForms")

            val domainItem = domainItemRepository.getDomainItem(it)
            // A null lookup gives an empty list, so the attribute is cleared rather than left
            // unchanged.
            val formDomainItemList =
                domainItem?.let { listOf(domainItem) } ?: emptyList()

            // Links the selected form to the associated forms attribute and saves the item
            if (targetAttr != null) {
                // This replaces the related items rather than merging them, so only the newly
                // selected form remains. Like the edit-mode value of a domain items field, it is a
                // map keyed by attribute definition id.
                mutableAttributes?.set(
                    targetAttr.columnName,
                    targetAttr.copy(
                        value = mapOf(
                            targetAttr.attributeDefinitionId
                                    to formDomainItemList
                        ),
                    ),
                )

                val attributesCustomFieldMap = mutableMapOf<String, CustomFieldData>()
                // The !! cannot fail here, because targetAttr was read from mutableAttributes.
                val domainItemData =
                    createAttributeCustomFieldDataMap(
                        mutableAttributes!!,
                        attributesCustomFieldMap,
                    )

                val completeDomainItem =
                    domainItemRepository
                        .findDomainItemWithCompleteStatus(
                            domainItemId = domainItemId,
                        )
                // This check only chooses the status passed to save.
                if (completeDomainItem != null) {
                    domainItemRepository.saveDomainItem(
                        isCreate = isCreate(),
                        domainItem = domainItemData,
                        customFields = attributesCustomFieldMap,
                        status = "COMPLETE",
                        isEdited = true
                    )
                } else {
                    domainItemRepository.saveDomainItem(
                        isCreate = isCreate(),
                        domainItem = domainItemData,
                        customFields = attributesCustomFieldMap,
                        status = "DRAFT",
                        isEdited = true
                    )
                    // Only the draft branch calls formModified().
                    formModified()
                }
            }
        }
    }
}
