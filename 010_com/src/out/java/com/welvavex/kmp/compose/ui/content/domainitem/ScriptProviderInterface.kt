package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData

/**
 * Every property is nullable, including isCreate, so callers must handle absent data.
 */
interface ScriptProviderInterface {
    val domainItemData: DomainItemData?
    val domainItemTypeId: String?
    val attributeDefinitionId: String?
    val domainItemAttributes: Map<String, AttributeUiState>?
    val customFieldPages: List<CustomFieldPage>?
    val isCreate: Boolean?
    val parentDomainItemId: Long?
}
