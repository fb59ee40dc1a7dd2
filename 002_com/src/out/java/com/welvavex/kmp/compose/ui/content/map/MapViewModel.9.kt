/*
 * Builds the data a map screen shows for a selected feature: a header card for a stored domain
 * item or for a plain GIS feature, and the workflow actions offered for an item. The domain item
 * path fetches the item from the domain item repository. It then resolves the item's type, form
 * definition, card config and classification through the config caches on the map repository, and
 * assembles a DetailsHeader. GIS feature headers are built mostly from the values passed in, plus
 * an optional web link and a domain item lookup used for the unsynced flag. Map drawing and
 * offline map loading are open no-op hooks for subclasses, and map events travel through one flow
 * shared by every instance.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.workflow.DomainItemType

/**
 * The constructor only stores collaborators; no lookups run until a method is called.
 */
open class MapViewModel constructor(
    private val mapRepository: MapRepository,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val workflowRepository: WorkflowRepositoryInterface,

    private val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
) : ViewModel() {

    /////////////////////////////////////////
    //       Map Actions / Events          //
    /////////////////////////////////////////

    companion object {
        /**
         * Lives in the companion, so one flow serves every instance. It is created with no replay
         * and no buffer, so an event emitted while nobody collects is dropped, and a late
         * collector never sees earlier events.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }

    /**
     * -1 means no item is selected, and it yields no actions without touching the repository.
     */
    internal fun getActions(domainItemId: Long): List<ActionDisplayItem> {
        if (domainItemId == -1L) return emptyList()

        // An id with no stored item also gives an empty list. Actions are chosen by the item's
        // type and status, and those whose type equals ActionType.EDIT.value are removed, so
        // editing is never offered from this list.
        return domainItemRepository.getDomainItem(domainItemId)?.let {
            workflowRepository.getActions(
                domainItemTypeId = it.domainItem.domainitemtype_id,
                domainItemStatusId = it.domainItem.domainitemstatus_id,
            ).filterNot { action ->
                action.type == ActionType.EDIT.value
            }
        } ?: emptyList()
    }

    /**
     * Hook for subclasses; the base sets no layers.
     */
    open fun setMapLayers() {

    }

    /**
     * Returns at once; the work runs in viewModelScope, so it is cancelled along with the view
     * model.
     */
    fun handleDialogActions(dialogState: DialogState, onSave: (Any) -> Unit) {
        viewModelScope.launch {
            handleDialogActionsCoroutine(dialogState, this@MapViewModel, onSave)
        }
    }

    /**
     * Defaults to the view model's current domainItemId; a null id returns null without a
     * repository call.
     */
    fun getDomainItemData(domainItemId: Long? = this@MapViewModel.domainItemId): DomainItemData? {
        return domainItemId?.let {
            mapRepository.getDomainItemData(domainItemId = it)
        }
    }

    /**
     * Returns null when the item is not stored or its type id is missing from the type cache.
     */
    suspend fun getDetailsHeader(domainItemId: Long, type: FeatureType): DetailsHeader? {
        return domainItemRepository.getDomainItem(domainItemId)?.let { domainItem ->
            mapRepository.configCacheInterface.domainItemTypeCache
                .get(id = domainItem.domainItem.domainitemtype_id)?.let { domainItemType ->
                     getHeaderCardForDomainItem(domainItem.domainItem, domainItemType, type)
                }
        }
    }

    private suspend fun getHeaderCardForDomainItem(
        domainItem: DomainItemData,
        domainItemType: DomainItemType,
        type: FeatureType
    ): DetailsHeader? {
        // The form definition depends on status, type and requiresUserAction together, so items of
        // one type can get different cards as their status changes.
        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
            domainItem.domainitemstatus_id,
            domainItem.domainitemtype_id,
            domainItem.requiresUserAction
        )?._id

        // Without a form definition there is no card config to read, so the miss is logged and no
        // header is produced.
        if (formDefinitionId == null) {
            errorLog("MapViewModel.getHeaderCardForDomainItem: FormDefinitionId is not found for domainItem $domainItem")
            return null
        }

        val cardBodyContent = configurableDomainItemHelperInterface.getCardConfigBodyContent(
            domainItemData = domainItem,
            cardConfig = mapRepository.configCacheInterface.cardConfigByFormDefinitionIdCache
                .get(formDefinitionId),
            formDefinitionId
        )

        // Display names are joined with " • ". For example, titles "Pump" and "Zone A" give "Pump
        // • Zone A", and missing titles give an empty title.
        val title = cardBodyContent.titles?.
            notEmptyDisplayNames?.
            joinToString(separator = " • ") ?: ""

        val description = cardBodyContent.subtitles?.
            notEmptyDisplayNames?.
            joinToString(separator = " • ") ?: ""

        // Each row becomes one detail line; rows whose names are null are skipped, and no rows
        // gives an empty list.
        val details = cardBodyContent.rows?.
            mapNotNull { row ->
                row.notEmptyDisplayNames?.joinToString(separator = " • ")
            } ?: persistentListOf()


        // The first argument is true only when status equals "DRAFT" exactly.
        val badges = domainItemBadges(domainItem.status == "DRAFT", cardBodyContent.badges)

        // A missing or non-String cw_url leaves the web link null.
        val cwUrl = domainItem.get("cw_url") as? String
        val domainItemClassification = mapRepository.configCacheInterface
            .domainItemClassificationCache.get(
                id = domainItemType.domain_item_classification_id
            )
        val shouldShowHierarchy = shouldShowHierarchy(domainItem.internalid)

        // showDetailsTabs is always true here, and the unsynced flag is read from the repository
        // on every call.
        return DetailsHeader(
            name = title,
            description = description,
            details = details.toPersistentList(),
            domainItemBadges = badges.toPersistentList(),
            domainItemId = domainItem.internalid,
            classification = domainItemClassification,
            featureType = type,
            showDetailsTabs = true,
            openInWebAppUrl = cwUrl,
            unsynced = domainItemRepository.isDomainItemUnsynced(domainItem),
            showHierarchy = shouldShowHierarchy,
        )
    }

    open suspend fun updateDomainItemsInMap() {}
    open fun lengthGeodetic(geometry: MapGeometry) {}
    /**
     * The base loads nothing and reports success with Unit; subclasses that load a map replace it.
     */
    open suspend fun loadOfflineWebMap(webMapId: String?, portalId: String?): Result<Any> {
        return try {
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
    open suspend fun updateChildDomainItemGraphics() {}

    /**
     * Unlike the domain item path, this never returns null: a missing name, layer name or link
     * becomes an empty string.
     */
    internal suspend fun getHeaderCardForGisFeatureItem(
        gisDisplayName: String?,
        gisFeatureId: Long?,
        gisFeatureLayerName: String?,
        gisFeatureGeometry: String?,
        gisFeatureDescription: String?,
        gisHasHierarchy: Boolean?
    ): DetailsHeader {
        // The web link is built only when there is a feature id and the layer name maps to a known
        // entity config. Otherwise it is "". For example, code "WMAIN" with id 42 ends in
        // "EntityType=WMAIN&EntitySids=42".
        val gisFeatureOpenInWebAppUrl = gisFeatureLayerName?.takeIf { gisFeatureId != null }?.let { layerName ->
            createDomainItemHelper.getLayerNameToEntityUidFieldName(listOf(layerName))[layerName]?.let { layerConfig ->
                "${UnityApiConfiguration.cityworksBaseURL}apps/respond/gis/asset-details?EntityType=${layerConfig.code}&EntitySids=${gisFeatureId}"
            }
        } ?: ""

        // Looks up a stored item by the feature id. When none exists or the id is null, null is
        // passed to isDomainItemUnsynced.
        val domainItem = gisFeatureId?.let {  getDomainItemData(gisFeatureId) }
        // A given gisHasHierarchy wins; the hierarchy check on the id text and description runs
        // only when it is null.
        val showHierarchy: Boolean = gisHasHierarchy
            ?: shouldShowHierarchy(gisFeatureId.toString(), gisFeatureDescription ?: "")
        // The GIS header carries no details or badges, and its classification comes from the
        // current global classification, not from the feature.
        return DetailsHeader(
            name = gisDisplayName ?: "",
            description = gisFeatureLayerName ?: "",
            details = persistentListOf(),
            domainItemBadges = persistentListOf(),
            gisFeatureId = gisFeatureId,
            classification = mapRepository.configCacheInterface.domainItemClassificationCache
                .get(id = GlobalState.currentClassificationId ?: ""),
            featureType = FeatureType.GISFEATURE,
            openInWebAppUrl = gisFeatureOpenInWebAppUrl,
            showDetailsTabs = true,
            unsynced = domainItemRepository.isDomainItemUnsynced(domainItem),
            showHierarchy = showHierarchy
        )
    }


}
