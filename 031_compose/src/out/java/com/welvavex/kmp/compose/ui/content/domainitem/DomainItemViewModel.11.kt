/*
 * Builds the screen state for one domain item from loaded item data. It looks up the item's type
 * and form definition, loads the form attributes, hides the general section for child items, and
 * combines actions, a details header and a web link into a DomainItemUiState. The last data passed
 * in is kept in a field that getFeatureType reads, so the item's classification reflects whichever
 * item was built most recently.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureType
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.data.sync.ebuildersync.DPDDomainItemClassification
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.time.Clock
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.domain.DomainItemClassification
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

@Suppress("TooManyFunctions", "LargeClass", "CyclomaticComplexMethod", "TooGenericExceptionCaught")
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val parentDomainItemId: Long?,
    private val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Null until the first getDomainItemUiState call, so getFeatureType cannot return
     * CHILDDOMAINITEM before that.
     */
    private var domainItemData: DomainItemData? = null

    /**
     * getDomainItemUiState returns its current value unchanged when a lookup fails.
     */
    val domainItemUiState: StateFlow<DomainItemUiState>

    private suspend fun getDomainItemUiState(
        domainItemData: DomainItemData,
        isCreate: Boolean
    ): DomainItemUiState {
        // Stored before any early return, so getFeatureType sees this item even when building its
        // state fails.
        this.domainItemData = domainItemData
        val domainItemType: DomainItemType =
            configCache.domainItemTypeCache[domainItemData.domainitemtype_id]
                ?: return domainItemUiState.value
        val definition: FormDefinition? =
            domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
                domainItemData.domainitemstatus_id,
                domainItemType._id,
                domainItemData.requiresUserAction
            )
        // The definition id is the key into the attribute-definition cache, so without it no
        // attributes can be resolved.
        val formDefinition: String = definition?._id ?: run {
            errorLog("DomainItemViewModel.getDomainItemUiState: Could not find form definition for domain item data $domainItemData")
            return domainItemUiState.value
        }
        // A definition with no cached attributes gives an empty list, so loading continues with no
        // fields instead of failing.
        val attributeDefinitions =
            configCache.formDefinitionAttributeDefinitionsCache[formDefinition]?.values ?: emptyList()

        info("DomainItemViewModel: Loaded domain item with id: $domainItemId")
        val attributes = domainItemDataHelper.getDomainItemFormAttributes(
            domainItemData,
            attributeDefinitions
        )
        var attributesUiState: AttributesUiState =
            getAttributesUiState(domainItemType, attributeDefinitions, attributes, isCreate)

        // Runs after the field was set above, so the feature type is computed from this item's
        // data.
        val type = getFeatureType()
        if (type == FeatureType.CHILDDOMAINITEM) {
            // For child domain items, hide the "General" display group and custom field page
            attributesUiState = attributesUiState.copy(
                displayGroupList = attributesUiState.displayGroupList?.map {
                    // Matches on the localized title text and hides matching entries rather than
                    // removing them, so list order is kept; a null list stays null.
                    if (it.title == SharedRes.strings.general.text()) {
                        it.copy(isVisible = false)
                    } else {
                        it
                    }
                },
                customFieldPages = attributesUiState.customFieldPages?.map {
                    if (it.name == SharedRes.strings.general.text()) {
                        it.copy(isVisible = false)
                    } else {
                        it
                    }
                }
            )
        }

        val classificationType: DomainItemClassification? =
            configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]

        // Only the FORMS classification skips the header; a missing classification gives a null
        // short code, which still gets a header.
        val detailsHeaderData = if (classificationType?.shortCode != ShortCodes.FORMS.shortCode) {
            getDetailsHeaderData(domainItemData, domainItemType, type)
        } else {
            null
        }
        val actions =
            getActions(
                domainItemType._id,
                domainItemData.domainitemstatus_id
            )
        // An empty actions list gives hasActions false.
        attributesUiState = attributesUiState.copy(
            hasActions = actions.isNotEmpty(),
            displayName = domainItemData.displayname
        )

        // Each build stamps lastSynced with the current wall-clock time in epoch milliseconds.
        return DomainItemUiState(
            attributesUiState = attributesUiState,
            domainItemTypeId = domainItemType._id,
            lastSynced = Clock.System.now().toEpochMilliseconds(),
            actions = actions,
            detailsHeader = detailsHeaderData,
            openInWebAppUrl = getOpenInWebAppUrl(domainItemData)
        )
    }

    /**
     * Child status needs both a parent id and relateditemtype "GeoServices". For example, a
     * "GeoServices" item with no parent falls through to the comment check and then to DOMAINITEM.
     */
    fun getFeatureType(): FeatureType {
        return if (parentDomainItemId != null && domainItemData?.relateditemtype == "GeoServices") {
            FeatureType.CHILDDOMAINITEM
        } else if (domainItemData?.relateditemtype ==
            DPDDomainItemClassification.WORKFLOW_COMMENTS.domainItemClassificationString
        ) {
            FeatureType.COMMENTDOMAINITEM
        } else {
            FeatureType.DOMAINITEM
        }
    }

}
