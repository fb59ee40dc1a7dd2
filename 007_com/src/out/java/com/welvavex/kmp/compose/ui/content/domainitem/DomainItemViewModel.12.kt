/*
 * A view model for one domain item. It creates a BCF topic link when the device is online, builds
 * GIS asset-details web URLs, and assembles the header data for the item's details card. All
 * collaborators are pulled from Koin when the object is built. The caller sets domainItemData,
 * which both the BCF flow and the header builder read. The progress flag is raised around the
 * remote BCF call, and results are reported through snackbar messages.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.toGisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.get
import tables.domain.DomainItemClassification
import tables.workflow.DomainItemType

/**
 * Every get() field resolves when the instance is constructed, so Koin must already hold these
 * bindings before the view model is created.
 */
class DomainItemViewModel() : ViewModel(), DbClient, SyncProgressListenerInterface {
    private val domainItemRepository: DomainItemRepositoryInterface = get()
    private val configCache: ConfigCacheInterface = get()
    private val domainItemDataHelper: DomainItemDataHelperInterface = get()
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface = get()
    private val createDomainItemHelper: CreateDomainItemHelperInterface = get()
    private val connectivityUtil: ConnectivityUtil = get()

    /**
     * Set from outside. getDetailsHeaderData reads requiresUserAction and relateditemtype from
     * this field, not from its domainItem argument, so the two should describe the same item.
     */
    var domainItemData: DomainItemData? = null
    /**
     * Source for openGisInWebApp; while it is null, no URL is produced and nothing opens.
     */
    private var childFeatureItem: FeatureItem? = null

    /**
     * Goes true only just before the remote BCF call and back to false after its result is
     * handled.
     */
    private val _showCircularProgressBar = MutableStateFlow<Boolean>(false)

    /**
     * Runs only when online, when associated_models is present and bcf_topic_url is absent. Every
     * other case logs or warns and returns without touching the progress flag.
     */
    private suspend fun createBCFTopicAndReferenceUrl(domainItemData: DomainItemData?) {
        val bcfTopicReferenceUrl = if (connectivityUtil.isConnected().value) {
            if (
                domainItemData?.values_json?.valuesMap?.get("associated_models") != null
                && domainItemData?.values_json?.valuesMap?.get("bcf_topic_url") == null
            ) {
                // Resolved here rather than as a field, so the repository is fetched only when a
                // topic will actually be created.
                val ebDataRepository: EbuilderDataRepositoryInterface = getKoin().get()
                _showCircularProgressBar.value = true
                // Missing type or external ids are passed as empty strings rather than aborting.
                ebDataRepository.createBCFTopicAndReferenceUrlService(domainItemData?.domainitemtype_id ?: "", domainItemData?.externalid ?: "")
            } else {
                info("Conditions not met for creating BCF Topic")
                return
            }
        } else {
            showSnackBarMessage("No internet connection", SnackbarType.WARNING)
            return
        }

        // A null and an empty URL are both treated as failure.
        if (!bcfTopicReferenceUrl.isNullOrEmpty()) {
            info("bcfTopicReferenceUrl created: $bcfTopicReferenceUrl")
            // Storing the URL in the in-memory values map makes the bcf_topic_url check above skip
            // any later repeat call for this item.
            domainItemData?.values_json?.valuesMap?.put("bcf_topic_url", JsonPrimitive(bcfTopicReferenceUrl))
            showSnackBarMessage("BCF Topic created successfully", SnackbarType.SUCCESS)
        } else {
            info("Unable to create BCF Topic")
            showSnackBarMessage(SharedRes.strings.unable_to_open_bcf_topic_in_web.text(), SnackbarType.WARNING)
        }

        _showCircularProgressBar.value = false
    }

    /**
     * Maps the item's layer name to its entity UID field. That field's code becomes the entity
     * type and featureId the entity id. It returns null if the item, the layer name or the mapping
     * is missing.
     */
    private fun getOpenGisInWebAppUrl(pFeatureItem: FeatureItem?): String? {
        val layerName = pFeatureItem?.layerName
        if (pFeatureItem != null && layerName != null) {
            createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(layerName))[layerName]?.let {
                return getMaintainUrlForEntity(it.code, pFeatureItem.featureId)
            }
        }
        return null
    }

    /**
     * Needs both entityType and entitySid from the converted GIS asset model; if either is null,
     * the result is null.
     */
    private fun getMaintainUrlForChildDomainItem(domainItemData: DomainItemData?): String? {
        domainItemData?.let {
            val gisAssetModel = domainItemData.toGisAssetModel()
            gisAssetModel.entityType?.let { entityType ->
                gisAssetModel.entitySid?.let {
                    return getMaintainUrlForEntity(entityType, gisAssetModel.entitySid.toString())
                }
            }
        }
        return null
    }

    /**
     * Example: type "WMAIN" and id "42" give the base URL followed by
     * apps/respond/gis/asset-details?EntityType=WMAIN&EntitySids=42. Values are concatenated as
     * they are.
     */
    private fun getMaintainUrlForEntity(entityType: String?, entityId: String?): String? {
        if (entityType != null && entityId != null) {
            return (
                UnityApiConfiguration.cityworksBaseURL +
                    "apps/respond/gis/asset-details" +
                    "?EntityType=" + entityType + "&" +
                    "EntitySids=" + entityId
                )
        }
        return null
    }

    /**
     * Opening happens inside viewModelScope, and only when a URL could be built.
     */
    private fun openGisInWebApp(localUriHandler: UriHandler) {
        getOpenGisInWebAppUrl(childFeatureItem)?.let { viewModelScope.launch { localUriHandler.openUri(it) } }
    }

    /**
     * Returns null when no form definition matches the item's status and type, because the card
     * layout depends on it.
     */
    private suspend fun getDetailsHeaderData(domainItem: DomainItemData, domainItemType: DomainItemType, type: FeatureType): DetailsHeader? {
        // configurable domain items may have different card configs depending on the form definition assigned and the type of field placement. Retrieve the formDefinition linked to this domain item type and its card config
        val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(domainItem.domainitemstatus_id, domainItemType._id, requiresUserAction = this.domainItemData?.requiresUserAction)?._id
        if (formDefinition == null) {
            errorLog("DomainItemViewModel.getDetailsHeaderData: Could not find form definition for domain item $domainItem")
            return null
        }
        // May be null; the body helper receives it as it is, and isDetailsMultiLine then falls
        // back to false.
        val cardConfig = configCache.cardConfigByFormDefinitionIdCache[formDefinition]
        val cardBodyContent = configurableDomainItemHelper.getCardConfigBodyContent(domainItem, cardConfig, formDefinition)
        // Titles ["Pipe", "Main"] become "Pipe • Main"; absent titles give an empty string.
        val title = cardBodyContent.titles?.notEmptyDisplayNames?.joinToString(" \u2022 ") ?: ""
        val description = cardBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" \u2022 ") ?: ""
        // Rows without display names are dropped, and a missing row list gives an empty list.
        val details = cardBodyContent.rows?.mapNotNull { row ->
            row.notEmptyDisplayNames?.joinToString(" \u2022 ")
        } ?: persistentListOf()
        val badges = domainItemBadges(domainItem.status == "DRAFT", cardBodyContent.badges)

        val domainItemClassification: DomainItemClassification? = configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]

        val isLocalDraft = domainItem.status == "DRAFT"
        // Pending feature edits are only checked for GeoServices-related items; all other items
        // count as having none.
        val domainItemHasUnsyncedEdits = if (this.domainItemData?.relateditemtype == "GeoServices") domainItemRepository.featureDomainItemHasEdits(this.domainItemData) else false
        return DetailsHeader(
            title = title,
            description = description,
            details = details.toPersistentList(),
            localDraftDomainItem = isLocalDraft,
            domainItemBadges = badges.toPersistentList(),
            icon = domainItemClassification,
            featureType = type,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(domainItem) || domainItemHasUnsyncedEdits,
            isDetailsMultiLine = cardConfig?.isDetailsMultiLine ?: false
        )
    }
}
