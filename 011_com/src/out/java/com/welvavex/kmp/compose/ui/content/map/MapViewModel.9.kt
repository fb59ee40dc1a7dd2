/*
 * Decides layer visibility and searchability for a map screen, reacts to dialog selection and
 * dismissal, and builds the details header card for a domain item. The visibility and
 * searchability checks read the layer maps held in uiState. updateGISFilterMapLayers writes the
 * GIS filter map there, so later checks see the new entries. Dialog handling drives the
 * repository's selection state and then calls the open refresh hooks, which do nothing here and
 * are meant for subclasses. Header building goes from the domain item to its type, then its form
 * definition, then its card config, and ends in a DetailsHeader.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.CardBodyContent
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.workflow.DomainItemType

open class MapViewModel(
    private val mapRepository: MapRepository,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    public val uiState: StateFlow<CommonMapUiState>,
) : ViewModel() {

    public fun isLayerVisible(
        key: String,
        defaultVisible: Boolean,
        isGraphicLayer: Boolean = false,
    ): Boolean {
        // Read on every call from the current state value, so the result follows the latest filter
        // layers. A null map makes every lookup fall through to the fallback.
        val GisFilterMapLayers = uiState.value.gisFilterMapLayers.value
        return when {
            // In GIS filter mode an explicit entry for the key always wins. Without one, graphic
            // layers are hidden. Other layers depend on whether a filter query is selected: if so,
            // they use the query match; if not, they use the repository's visibility with a false
            // graphic flag.
            isGisFilterMapMode() ->
                GisFilterMapLayers?.get(key)?.isVisible
                    ?: if (isGraphicLayer) {
                        false
                    } else {
                        if (mapRepository.isGisFilterSelected) {
                            isMatchingLayerOrParentForSelectedQuery(key)
                        } else {
                            mapRepository.isLayerVisible(key, defaultVisible, false)
                        }
                    }
            // Outside filter mode, graphic layers use their entry in mapLayers. defaultVisible
            // applies when the map is null or has no entry for the key.
            isGraphicLayer ->
                uiState.value.mapLayers.value?.let { map -> map[key]?.isVisible ?: defaultVisible }
                    ?: defaultVisible
            else -> mapRepository.isLayerVisible(key, defaultVisible, isGraphicLayer)
        }
    }

    public fun isLayerSearchable(
        key: String,
        defaultSearchable: Boolean,
        isGraphicLayer: Boolean = false,
        includeParentStatus: Boolean = false,
    ): Boolean {
        // Mirrors isLayerVisible's lookup, but reads isSearchable and falls back to the
        // repository's searchability.
        val currentMap = uiState.value.gisFilterMapLayers.value
        return when {
            isGisFilterMapMode() -> {
                currentMap?.get(key)?.isSearchable
                    ?: if (isGraphicLayer) {
                        false
                    } else {
                        if (mapRepository.isGisFilterSelected) {
                            isMatchingLayerOrParentForSelectedQuery(key)
                        } else {
                            mapRepository.isLayerSearchable(key, defaultSearchable)
                        }
                    }
            }
            // The return here leaves the function directly, so the includeParentStatus step below
            // never runs for graphic layers outside filter mode.
            isGraphicLayer -> {
                // Graphic layers return their own status without the parent check
                return uiState.value.mapLayers.value?.let { map ->
                    map[key]?.isSearchable ?: defaultSearchable
                } ?: defaultSearchable
            }
            else -> {
                mapRepository.isLayerSearchable(key, defaultSearchable)
            }
        }.let { isSearchableVal ->
            if (includeParentStatus) {
                // Passes every layer in mapLayers, or an empty list when it is null, to the
                // repository's parent check. Example: the layer itself is searchable (true) and
                // the parent check gives false, so the result is false.
                val layers = uiState.value.mapLayers.value?.values?.toList() ?: emptyList()
                val parentSearchable = mapRepository.isParentSearchable(layers, key)
                isSearchableVal && parentSearchable
            } else {
                isSearchableVal
            }
        }
    }

    /**
     * The base class matches every key. So with a filter selected and no explicit entry, each
     * non-graphic layer counts as visible and searchable unless a subclass overrides this.
     */
    public open fun isMatchingLayerOrParentForSelectedQuery(layerKey: String): Boolean {
        return true
    }

    public suspend fun updateGISFilterMapLayers(
        gisFilterMapLayers: Map<String, MapLayerSelectionModel>?,
    ) {
        // Runs before the state write below, so it sees the new layers before any collector of
        // gisFilterMapLayers reacts. Passing null clears the filter map, and the checks above then
        // fall back.
        updateGISFilterMapLayersForIOS(gisFilterMapLayers)
        uiState.value.gisFilterMapLayers.value = gisFilterMapLayers
    }

    public fun handleDialogActions(
        dialogState: DialogState,
        onSave: (formData: Any) -> Unit,
    ) {
        // Runs asynchronously in viewModelScope. clearDialog is called after either branch
        // finishes its suspend work.
        viewModelScope.launch {
            when (dialogState) {
                is DialogState.DomainItemSelection -> {
                    updateChildDomainItemGraphics()
                    mapRepository.prioritizeSelectedDomainItem(
                        dialogState.domainItemId,
                        dialogState.domainItemTypeName,
                    )
                    // siteVisitId takes precedence. Example: siteVisitId 7 and domainItemId 3
                    // means onSave(7). With no site visit and a SITEVISIT selection type, onSave
                    // gets the domain item id. Any other case saves nothing and only reprioritizes
                    // the label graphic.
                    when {
                        dialogState.siteVisitId != null -> {
                            updateDomainItemsInMap()
                            onSave(dialogState.siteVisitId)
                        }

                        dialogState.selectionType == FeatureType.SITEVISIT -> {
                            updateDomainItemsInMap()
                            onSave(dialogState.domainItemId)
                        }

                        else -> {
                            /**
                             * Prioritize selected label graphic
                             */
                            mapRepository.prioritizeSelectedLabelGraphic(dialogState.domainItemId)
                            // update to reflect changes between selected domain item
                            // and child domain items and vice versa
                            updateDomainItemsInMap()
                        }
                    }
                    // Set after every branch, so the selected feature id and the stored domain
                    // item id always match the chosen item.
                    mapRepository.setSelectedFeatureId(dialogState.domainItemId)
                    setDomainItemId(dialogState.domainItemId)
                }

                // Selection and dialog data are cleared first, then the map and child graphics are
                // refreshed, so the redraw no longer shows the dismissed item as selected.
                DialogState.Dismiss -> {
                    clearEditedFeatureDataLiveData()
                    mapRepository.setSelectedFeatureId(null)
                    setDomainItemId(null)
                    clearDomainItemData()
                    clearDialogContent()
                    updateDomainItemsInMap()
                    updateChildDomainItemGraphics()
                }
            }
            clearDialog()
        }
    }

    /**
     * The default is evaluated on each call, so it uses the current stored id. A null id returns
     * null without asking the repository.
     */
    public fun getDomainItemData(domainItemId: Long? = getDomainItemId()): DomainItemData? =
        domainItemId?.let { mapRepository.getDomainItemData(it) }

    public suspend fun getDetailsHeader(
        domainItemId: Long,
        type: FeatureType,
    ): DetailsHeader? {
        // Returns null when the item is not found, or when its type id is missing from the type
        // cache.
        domainItemRepository.getDomainItem(domainItemId)?.let { displayItem ->
            val domainItemType: DomainItemType =
                mapRepository.configCacheInterface.domainItemTypeCache.get(
                    displayItem.domainItem.domainitemtype_id
                ) ?: return null
            return getHeaderCardForDomainItem(displayItem.domainItem, domainItemType, type)
        }
        return null
    }

    /**
     * Open no-op hooks. The dialog handling above calls the first two, so subclasses supply the
     * actual map redraws.
     */
    public open suspend fun updateDomainItemsInMap() {}

    public open suspend fun updateChildDomainItemGraphics() {}

    public open fun clearSavedQueryGraphics() {}

    public open suspend fun updateSavedQueryGraphics() {}

    public open fun lengthGeodetic(geometry: MapGeometry) {}

    private suspend fun getHeaderCardForDomainItem(
        domainItem: DomainItemData,
        domainItemType: DomainItemType,
        featureType: FeatureType,
    ): DetailsHeader? {
        // The form definition is chosen by status, type and requiresUserAction. If none is found,
        // the error is logged and no header is built.
        val formDefinitionId: String =
            domainItemDataHelper
                .getFormDefinitionByDomainItemStatusAndTypeId(
                    domainItem.domainitemstatus_id,
                    domainItem.domainitemtype_id,
                    domainItem.requiresUserAction,
                )
                ?.get_id()
                ?: run {
                    errorLog(
                        "MapViewModel.getHeaderCardForDomainItem: FormDefinitionId is not found for domainItem $domainItem",
                    )
                    return null
                }
        // The card config is looked up in the cache by form definition id, and that same id is
        // passed alongside it.
        val cardBodyContent: CardBodyContent =
            configurableDomainItemHelperInterface.getCardConfigBodyContent(
                domainItem,
                mapRepository.configCacheInterface.cardConfigByFormDefinitionIdCache.get(
                    formDefinitionId
                ),
                formDefinitionId,
            )

        // Display names are joined with a bullet separator. Example: names A and B give "A • B".
        // Null titles give an empty string.
        val title: String =
            cardBodyContent.titles?.notEmptyDisplayNames?.joinToString(" \u2022 ").orEmpty()
        val description: String =
            cardBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" \u2022 ").orEmpty()
        // Rows without display names are dropped. When there are no rows at all, the result is an
        // empty list.
        val details: List<String> =
            cardBodyContent.rows?.mapNotNull {
                it.notEmptyDisplayNames?.joinToString(" \u2022 ")
            }
                ?: persistentListOf()
        // An item counts as draft only when its status equals "DRAFT" exactly.
        val badges =
            domainItemBadges(
                domainItem.status == "DRAFT",
                cardBodyContent.badges,
            )
        // The safe cast yields null when cw_url is absent or is not a String.
        val cwUrl = domainItem.get("cw_url") as? String

        val domainItemClassification =
            mapRepository.configCacheInterface.domainItemClassificationCache.get(
                domainItemType.domain_item_classification_id
            )

        val shouldShowHierarchy = shouldShowHierarchy(domainItem.internalid)

        // isPartOf is always true for headers built here. Unsynced state is read from the domain
        // item repository.
        return DetailsHeader(
            title = title,
            description = description,
            details = details.toPersistentList(),
            badge = badges.toPersistentList(),
            featureId = domainItem.internalid,
            classification = domainItemClassification,
            featureType = featureType,
            isPartOf = true,
            webApplicationUrl = cwUrl,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(domainItem),
            shouldShowHierarchy = shouldShowHierarchy,
        )
    }

}
