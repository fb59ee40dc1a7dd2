package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import kotlin.jvm.internal.Ref

/**
 * Script host object built from the updated UI state and the view model.
 */
internal class DomainItemScriptProvider(
    private val updatedState: Ref.ObjectRef<DomainItemUiState>,
    private val viewModel: DomainItemViewModel,
) : ScriptProviderInterface {
    /**
     * Every value is read from updatedState and viewModel when a script asks for it.
     */
    override fun getDomainItemTypeId(): String? = updatedState.element.domainItemTypeId
    override fun getAttributeDefinitionId(): String? = null // never set, always null
    override fun getDomainItemData(): DomainItemData? = viewModel.getDomainItemData()
    /**
     * The attributes and pages come from the same state as domainItemTypeId.
     */
    override fun getDomainItemAttributes(): Map<String, AttributeUiState>? = updatedState.element.attributes.domainItemAttributes
    override fun getCustomFieldPages(): List<CustomFieldPage>? = updatedState.element.attributes.customFieldPages
    override fun isCreate(): Boolean? = viewModel.isCreate()
    override fun getParentDomainItemId(): Long? = viewModel.getParentDomainItemId()
}
