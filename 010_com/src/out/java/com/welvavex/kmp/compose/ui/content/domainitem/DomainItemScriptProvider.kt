package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import kotlin.jvm.internal.Ref

/**
 * Script host object built from the updated UI state and the view model.
 */
internal class DomainItemScriptProvider(
    updatedState: Ref.ObjectRef<DomainItemUiState>,
    viewModel: DomainItemViewModel,
) : ScriptProviderInterface {
    /**
     * Every property is read once when the object is built, so later changes to updatedState or
     * viewModel do not show here.
     */
    override val domainItemTypeId: String = updatedState.element.domainItemTypeId
    override val attributeDefinitionId: String? = null // never set, always null
    override val domainItemData: DomainItemData = viewModel.domainItemData
    /**
     * The attributes and pages come from the same state as domainItemTypeId.
     */
    override val domainItemAttributes: Map<String, AttributeUiState> = updatedState.element.attributes.domainItemAttributes
    override val customFieldPages: List<CustomFieldPage> = updatedState.element.attributes.customFieldPages
    override val isCreate: Boolean? = viewModel.isCreate
    override val parentDomainItemId: Long? = viewModel.parentDomainItemId
}
