package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData

/**
 * Every value is nullable, including isCreate, so callers must handle absent data.
 */
interface ScriptProviderInterface {
    fun getDomainItemData(): DomainItemData?
    fun getDomainItemTypeId(): String?
    fun getAttributeDefinitionId(): String?
    fun getDomainItemAttributes(): Map<String, AttributeUiState>?
    fun getCustomFieldPages(): List<CustomFieldPage>?
    fun isCreate(): Boolean?
    fun getParentDomainItemId(): Long?
}
