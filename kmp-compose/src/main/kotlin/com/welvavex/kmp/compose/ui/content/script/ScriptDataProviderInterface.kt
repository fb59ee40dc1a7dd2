package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * An interface for providing data to scripts during their execution.
 * This can be used to pass context-specific information like the current form state or item details.
 */
interface ScriptDataProviderInterface {
    /**
     * Builds the data for a pre-save or post-load script.
     *
     * @param formDomainItemData The current domain item data.
     * @param formDomainItemAttributes The current attributes.
     * @param linkedDomainItemId Optional ID of a linked domain item.
     * @param pages Optional list of custom field pages.
     * @param changedAttribute Optional ID of the attribute that changed.
     * @param currentAppId The current application ID.
     * @param currentUserId The current user ID.
     * @return A string containing the data, or null.
     */
    suspend fun buildData(
        formDomainItemData: DomainItemData?,
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        linkedDomainItemId: Long? = null,
        pages: List<CustomFieldPage>?,
        changedAttribute: String? = null,
        currentUserId: String,
        currentAppId: String,
    ): String?

    /**
     * Builds the data specifically for an on-change event script.
     *
     * @param formDomainItemAttributes The current attributes.
     * @param changedAttribute The ID of the attribute that changed.
     * @param currentUserId The current user ID.
     * @param currentAppId The current application ID.
     * @param isCreate Whether the form is in create mode.
     * @param formDomainItemData The current domain item data.
     * @param parentDomainItemId Optional ID of the parent domain item.
     * @param pages Optional list of custom field pages.
     * @return A string containing the data, or null.
     */
    suspend fun buildOnAttributeChangeData(
        formDomainItemAttributes: Map<String, AttributeUiState>?,
        changedAttribute: String?,
        currentUserId: String,
        currentAppId: String,
        isCreate: Boolean,
        formDomainItemData: DomainItemData?,
        parentDomainItemId: Long? = null,
        pages: List<CustomFieldPage>?,
    ): String?
}
