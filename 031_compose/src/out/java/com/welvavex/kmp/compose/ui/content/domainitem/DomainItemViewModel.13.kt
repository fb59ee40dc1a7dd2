/*
 * Works out and acts on the data behind a domain item's detail view. It creates a BCF topic for
 * the item when one is needed and writes the returned URL back into the item's values map. It
 * builds maintenance page URLs from a GIS feature or from the item's GIS asset model, and opens
 * them through a UriHandler. It assembles a DetailsHeader from the form definition and the cached
 * card configuration. The private fields domainItemData and childFeatureItem are shared state:
 * openGisInWebApp and getDetailsHeaderData read them directly rather than taking them as
 * arguments.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.CardBodyContent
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
import tables.workflow.DomainItemType

@StabilityInferred(parameters = 0)
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Item whose requiresUserAction and relateditemtype feed the header logic. While it is null,
     * the form lookup gets a null requiresUserAction and the unsynced-edits check resolves to
     * false.
     */
    private var domainItemData: DomainItemData? = null
    /**
     * Feature used by openGisInWebApp; while it is null, no URL is built and nothing opens.
     */
    private var childFeatureItem: FeatureItem? = null

    /**
     * Set true just before the BCF service call and back to false after the result has been
     * handled.
     */
    private val _showCircularProgressBar = MutableStateFlow(false)

    @Suppress("NestedBlockDepth")
    private suspend fun createBCFTopicAndReferenceUrl(domainItemData: DomainItemData?) {
        // Don't create a BCF if no network connection
        if (connectivityUtil.isConnected().value == true) {
            // A topic is created only when the item has associated_models and no bcf_topic_url
            // yet. A missing values_json or valuesMap makes both lookups null, so the result is
            // false.
            val showCreateBcf = if (domainItemData?.values_json?.valuesMap?.get("associated_models") != null &&
                domainItemData?.values_json?.valuesMap?.get("bcf_topic_url") == null
            ) {
                true
            } else {
                false
            }
            if (showCreateBcf) {
                // The repository is fetched from the root scope at call time rather than passed
                // into the constructor.
                val ebDataRepository = getKoin().scopeRegistry.rootScope.get<EbuilderDataRepositoryInterface>()
                _showCircularProgressBar.value = true
                // A missing type id or externalid is sent as an empty string instead of skipping
                // the call.
                val bcfTopicReferenceUrl = ebDataRepository.createBCFTopicAndReferenceUrlService(
                    domainItemData?.domainitemtype_id ?: "",
                    domainItemData?.externalid
                        ?: "",
                )
                // Both a null and an empty result are treated as failure.
                if (!bcfTopicReferenceUrl.isNullOrEmpty()) {
                    info("bcfTopicReferenceUrl created: $bcfTopicReferenceUrl")
                    // Storing the URL under bcf_topic_url makes the check above false on any later
                    // call, so a second topic is not requested for the same item.
                    domainItemData?.values_json?.valuesMap?.put(
                        "bcf_topic_url",
                        JsonPrimitive(bcfTopicReferenceUrl),
                    )
                    showSnackBarMessage(
                        "BCF Topic created successfully",
                        SnackbarType.SUCCESS,
                    )
                } else {
                    info("Unable to create BCF Topic")
                    showSnackBarMessage(
                        text(SharedRes.strings.unable_to_open_bcf_topic_in_web),
                        SnackbarType.WARNING,
                    )
                }
                _showCircularProgressBar.value = false
            } else {
                info("Conditions not met for creating BCF Topic")
            }
        } else {
            showSnackBarMessage(
                "No internet connection",
                SnackbarType.WARNING,
            )
        }
    }

    /**
     * Looks up the feature's layer in a map built for that single layer name. The entry's code is
     * used as the entity type and featureId as the entity id. A null feature, a null layer name or
     * a missing map entry yields null.
     */
    private fun getOpenGisInWebAppUrl(pFeatureItem: FeatureItem?): String? {
        return pFeatureItem?.let { featureItem ->
            val entityData = featureItem.layerName?.let { layerName ->
                createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(layerName))[layerName]
            }
            entityData?.let { getMaintainUrlForEntity(entityData.code, featureItem.featureId) }
        }
    }

    private fun getMaintainUrlForChildDomainItem(domainItemData: DomainItemData?): String? {
        // The entity type and entity sid come from the item's GIS asset model; the sid is turned
        // into text with toString.
        val gisAssetModel = domainItemData?.toGisAssetModel()
        return gisAssetModel?.let {
            if (gisAssetModel.entityType != null && gisAssetModel.entitySid != null) {
                getMaintainUrlForEntity(gisAssetModel.entityType, gisAssetModel.entitySid.toString())
            } else {
                null
            }
        }
    }

    /**
     * Returns the link to the maintenance page in Cityworks for the specified entityType and entityId
     *
     * @return String Link
     */
    private fun getMaintainUrlForEntity(entityType: String?, entityId: String?): String? {
        // For example, type "T" and id "7" give the base URL followed by
        // apps/respond/gis/asset-details?EntityType=T&EntitySids=7.
        return if (entityType != null && entityId != null) {
            UnityApiConfiguration.cityworksBaseURL +
                "apps/respond/gis/asset-details?EntityType=" +
                entityType + "&EntitySids=" +
                entityId
        } else {
            null
        }
    }

    /**
     * The URL is built synchronously, and only a non-null URL leads to a launched openUri call.
     */
    private fun openGisInWebApp(localUriHandler: UriHandler) {
        getOpenGisInWebAppUrl(childFeatureItem)?.let { featureUrl ->
            viewModelScope.launch {
                localUriHandler.openUri(featureUrl)
            }
        }
    }

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    private suspend fun getDetailsHeaderData(
        domainItem: DomainItemData,
        domainItemType: DomainItemType,
        type: FeatureType = FeatureType.DOMAINITEM,
    ): DetailsHeader? {
        // The form definition is chosen by the parameter's status, the type's id and the field's
        // requiresUserAction. Its id then keys the card config cache.
        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
            domainItem.domainitemstatus_id,
            domainItemType.get_id(),
            this.domainItemData?.requiresUserAction,
        )?.get_id()

        return if (formDefinitionId != null) {
            // A cache miss leaves cardConfigData null. It is still passed to the helper, and
            // isMultipleRow later falls back to false.
            val cardConfigData: CardConfig? = configCache.cardConfigByFormDefinitionIdCache[formDefinitionId]
            val cardBodyContent: CardBodyContent = configurableDomainItemHelper.getCardConfigBodyContent(
                domainItem, cardConfigData, formDefinitionId,
            )

            // Non-empty display names are joined with a bullet, so ["A", "B"] gives "A • B".
            // Missing titles give an empty string.
            val title = cardBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
            val description = cardBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
            // Rows whose display names are null are dropped rather than shown as blank lines.
            val details = cardBodyContent.rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" • ") }
                ?: persistentListOf()
            // The DRAFT status both marks the header as a local draft and is passed along with the
            // configured badges.
            val badges: List<DomainItemBadge> = domainItemBadges(
                domainItem.status == "DRAFT",
                cardBodyContent.badges,
            )
            val domainItemClassification =
                configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]
            val isLocalDraft = domainItem.status == "DRAFT"

            // This extra repository query runs only when the field's relateditemtype is exactly
            // "GeoServices".
            val domainItemHasUnsyncedEdits: Boolean = when {
                // Only check this on domain items linked to geoservices features.
                this.domainItemData?.relateditemtype == "GeoServices" ->
                    domainItemRepository.featureDomainItemHasEdits(domainItemData = this.domainItemData)
                else -> false
            }
            DetailsHeader(
                title = title,
                description = description,
                details = details.toPersistentList(),
                isLocalDraft = isLocalDraft,
                badges = badges.toPersistentList(),
                domainItemClassification = domainItemClassification,
                type = type,
                hasUnsyncedEdits = domainItemRepository.isDomainItemUnsynced(domainItem) ||
                    domainItemHasUnsyncedEdits,
                isMultipleRow = cardConfigData?.isDetailsMultiLine ?: false,
            )
        } else {
            // With no matching form definition, no header can be built, so the caller receives
            // null.
            errorLog(
                "DomainItemViewModel.getDetailsHeaderData: Could not find form definition for domain item $domainItem",
            )
            null
        }
    }
}
