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
import tables.workflow.DomainItemType

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private var domainItemData: DomainItemData? = null
    private var childFeatureItem: FeatureItem? = null
    private val _showCircularProgressBar = MutableStateFlow(false)


    private suspend fun createBCFTopicAndReferenceUrl(domainItemData: DomainItemData?) {
        // Make sure the device is connected to the internet
        if (connectivityUtil.isConnected().value) {
            val associatedModelsAvailable =
                domainItemData?.values_json?.valuesMap?.get("associated_models") != null
            val bcfTopicUrlNotAvailable =
                domainItemData?.values_json?.valuesMap?.get("bcf_topic_url") == null
            // A topic is created only when associated_models is present and bcf_topic_url is still
            // absent.
            if (associatedModelsAvailable && bcfTopicUrlNotAvailable) {
                val ebDataRepository = this.getKoin().get<EbuilderDataRepositoryInterface>()
                _showCircularProgressBar.value = true
                // A missing type id or external id is sent as an empty string, not skipped.
                val bcfTopicReferenceUrl: String? =
                    ebDataRepository.createBCFTopicAndReferenceUrlService(
                        domainItemData?.domainitemtype_id ?: "",
                        domainItemData?.externalid ?: ""
                    )
                // Both a null and an empty URL count as failure and show the warning.
                if (!bcfTopicReferenceUrl.isNullOrEmpty()) {
                    info("bcfTopicReferenceUrl created: $bcfTopicReferenceUrl")
                    // Writing the URL into valuesMap means a repeat call finds bcf_topic_url and
                    // skips creating a second topic.
                    domainItemData?.values_json?.valuesMap?.put(
                        "bcf_topic_url",
                        JsonPrimitive(bcfTopicReferenceUrl)
                    )
                    showSnackBarMessage(
                        "BCF Topic created successfully",
                        SnackbarType.SUCCESS
                    )
                } else {
                    info("Unable to create BCF Topic")
                    showSnackBarMessage(
                        text(SharedRes.strings.unable_to_open_bcf_topic_in_web),
                        SnackbarType.WARNING
                    )
                }
                // Hides the progress bar after either outcome of the request.
                _showCircularProgressBar.value = false
            } else {
                info("Conditions not met for creating BCF Topic")
            }
        } else {
            showSnackBarMessage(
                "No internet connection",
                SnackbarType.WARNING
            )
        }
    }

    private fun getOpenGisInWebAppUrl(pFeatureItem: FeatureItem?): String? {
        return pFeatureItem?.layerName?.let {
            // Looks up a single layer name and reads the result by that same name; an unmapped
            // layer yields null.
            createDomainItemHelper
                .getLayerNameToEntityUidFieldName(arrayListOf(it))[it]
                ?.let { cwEntityData ->
                    getMaintainUrlForEntity(
                        cwEntityData.code, pFeatureItem.featureId
                    )
                }
        }
    }

    private fun getMaintainUrlForChildDomainItem(domainItemData: DomainItemData?): String? {
        val gisAssetModel = domainItemData?.toGisAssetModel()

        // Both entity type and entity SID must be present, or no URL is built.
        return if (gisAssetModel?.entityType != null && gisAssetModel.entitySid != null)
            getMaintainUrlForEntity(
                gisAssetModel.entityType,
                gisAssetModel.entitySid.toString()
            ) else null
    }

    /**
     * For type "X" and id "5" this gives
     * "<cityworksBaseURL>apps/respond/gis/asset-details?EntityType=X&EntitySids=5".
     */
    private fun getMaintainUrlForEntity(entityType: String?, entityId: String?): String? {
        return if (entityType != null && entityId != null) {
            "${UnityApiConfiguration.cityworksBaseURL}apps/respond/gis/asset-details?EntityType=$entityType&EntitySids=$entityId"
        } else null
    }

    internal fun openGisInWebApp(localUriHandler: UriHandler) {
        // Nothing is opened when there is no child feature item or no URL can be built for it.
        getOpenGisInWebAppUrl(childFeatureItem)?.let { url ->
            viewModelScope.launch {
                localUriHandler.openUri(url)
            }
        }
    }

    private suspend fun getDetailsHeaderData(
        domainItem: DomainItemData, domainItemType: DomainItemType,
        type: FeatureType = FeatureType.DOMAINITEM
    ): DetailsHeader? {
        val formDefinitionId =
            domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
                domainItem.domainitemstatus_id,
                domainItemType._id,
                domainItemData?.requiresUserAction
            )?._id ?: run {
                // Without a form definition no header is built and the caller gets null.
                errorLog("DomainItemViewModel.getDetailsHeaderData: Could not find form definition for domain item $domainItem")
                return null
            }

        val domainItemRows =
            configurableDomainItemHelper.getCardConfigBodyContent(
                domainItem,
                configCache.cardConfigByFormDefinitionIdCache[formDefinitionId],
                formDefinitionId
            )

        // Non-empty display names are joined with a bullet, so ["A","B"] becomes "A • B". Null
        // titles give "".
        val title = domainItemRows.titles?.notEmptyDisplayNames?.joinToString(" \u2022 ") ?: ""
        val description =
            domainItemRows.subtitles?.notEmptyDisplayNames?.joinToString(" \u2022 ")
                ?: ""
        // Rows with null display names are dropped instead of becoming empty entries.
        val domainName =
            domainItemRows.rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" \u2022 ") }
                ?: persistentListOf()
        val badges = domainItemBadges(
            domainItem.status == "DRAFT", domainItemRows.badges
        )
        val domainItemClassification =
            configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]
        val isLocalDraft = domainItem.status == "DRAFT"

        // Feature edits are checked only for GeoServices items. A null result from the repository
        // counts as no edits.
        val domainItemHasUnsyncedEdits =
            if (domainItemData?.relateditemtype == "GeoServices") domainItemRepository.featureDomainItemHasEdits(
                domainItemData
            ) == true
            else false

        // A header is flagged unsynced if the item itself or its GeoServices feature has pending
        // changes.
        return DetailsHeader(
            title = title,
            description = description,
            details =
                domainName.toPersistentList(),
            isLocalDraft =
                isLocalDraft,
            badges =
                badges.toPersistentList(),
            domainItemClassification = domainItemClassification,
            featureType = type,
            hasUnsyncedChanges = domainItemRepository.isDomainItemUnsynced(domainItem) || domainItemHasUnsyncedEdits
        )
    }
}
