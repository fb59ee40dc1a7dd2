/*
 * Builds the detail-header card models that the map screen shows, either for a domain item or for
 * a GIS feature, and turns a view-point request into a map event. A domain item's header comes
 * from its form definition id: that id selects a cached card config, whose titles, subtitles, rows
 * and badges are flattened into strings and badge models. A GIS feature's header uses the raw
 * feature fields plus a web link built from a layer-to-entity lookup. Screen state lives in a
 * StateFlow of CommonMapUiState and a Compose state for the discard-changes dialog.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.text
import com.welvavex.shared.resources.SharedRes
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.workflow.DomainItemType

/**
 * Open so subclasses can override the no-op highlight hooks and the map-mode check; the helper
 * interfaces passed in supply form definitions, card content and layer-to-entity lookups.
 */
open class MapViewModel(
    private val mapRepository: MapRepository,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CommonMapUiState())
    /**
     * Read-only view of the UI state; isGisFilterMapMode reads the current map mode through it.
     */
    private val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()
    /**
     * Held as Compose state, so a write made through updateDiscardChangesDialogState is seen by
     * composables that read it.
     */
    private val _discardChangesDialogState: MutableState<DialogState?> = mutableStateOf(null)

    /**
     * Returns null, after logging, when no form definition matches the item; otherwise every field
     * of the header is derived from the item and the cached card config.
     */
    private suspend fun getHeaderCardForDomainItem(
        domainItem: DomainItemData,
        domainItemType: DomainItemType,
        type: FeatureType
    ): DetailsHeader? {
        // The lookup is keyed by status id, type id and the requiresUserAction flag; the safe call
        // yields null when no definition is found.
        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(domainItem.domainitemstatus_id, domainItem.domainitemtype_id, domainItem.requiresUserAction)?._id

        if (formDefinitionId == null) {
            errorLog("MapViewModel.getHeaderCardForDomainItem: FormDefinitionId is not found for domainItem $domainItem")
            return null
        }

        // The card config is fetched from the cache by the same form definition id that is also
        // passed to the content builder.
        val cardBodyContent = configurableDomainItemHelperInterface.getCardConfigBodyContent(domainItem,
            mapRepository.configCacheInterface.cardConfigByFormDefinitionIdCache.get(formDefinitionId), formDefinitionId)

        // Non-empty display names are joined with a bullet, e.g. titles "Pump" and "A1" give "Pump
        // • A1"; missing titles give "".
        val title = cardBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ")?: ""
        val description = cardBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ")?: ""
        // Rows whose display-name list is null are dropped, and a null row list gives an empty
        // list.
        val details: List<String> =  cardBodyContent.rows?.mapNotNull { row -> row.notEmptyDisplayNames?.joinToString(" • ") } ?: persistentListOf()

        // The draft badge is added only when the status string is exactly "DRAFT".
        val badges = domainItemBadges(domainItem.status == "DRAFT", cardBodyContent.badges)

        // Yields null when "cw_url" is absent or is not a String.
        val openInWebAppUrl =  domainItem["cw_url"] as? String
        val classification =
            mapRepository.configCacheInterface.domainItemClassificationCache.get(domainItemType.domain_item_classification_id)

        val detailHeadersDisplayStatus = shouldShowHierarchy(domainItem.internalid)

       return DetailsHeader(
            title = title,
            description = description,
            details = details.toPersistentList(),
            badges = badges.toPersistentList(),
           domainItemId = domainItem.internalid,
            classification = classification,
            readableLayerName = type,
            isCardExpended = true,
            openInWebAppUrl = openInWebAppUrl,
            isLocalItem = domainItemRepository.isDomainItemUnsynced(domainItem),
           canShowHierarchy = detailHeadersDisplayStatus,
        )
    }

    /**
     * Always returns a header, with empty details and badges; the classification comes from the
     * global current classification id, and "" is used when that id is null.
     */
    internal suspend fun getHeaderCardForGisFeatureItem(
        gisDisplayName: String?,
        gisFeatureId: Long?,
        gisFeatureLayerName: String?,
        gisFeatureGeometry: String?,
        gisFeatureDescription: String?,
        gisHasHierarchy: Boolean?
    ): DetailsHeader {
        // The web link needs a feature id and a layer name that maps to an entity code. Otherwise
        // it is "" rather than null.
        val gisFeatureOpenInWebAppUrl = if (gisFeatureLayerName != null && gisFeatureId != null) {
            // Example: layer "Hydrants" with id 42 whose entity code is HYD gives a link ending in
            // asset-details?EntityType=HYD&EntitySids=42; a layer with no entity entry gives "".
            val gisFeatureName = gisFeatureLayerName
            val entityCWData = createDomainItemHelper.getLayerNameToEntityUidFieldName(layerNames = listOf(gisFeatureName))
            val entityData = entityCWData[gisFeatureName]
            entityData?.let { "${UnityApiConfiguration.cityworksBaseURL}apps/respond/gis/asset-details?EntityType=${entityData.code}&EntitySids=${gisFeatureId}" } ?: ""
        } else {
            ""
        }
        // Item data looked up by the feature id, used only to set isLocalItem.
        val gisFeatureItemExists = getDomainItemData(gisFeatureId)
        // An explicit hierarchy flag from the caller wins; only when it is null is the flag
        // computed from the id and description, with a null description treated as "".
        val gisHasHierarchyDisplay =
            gisHasHierarchy ?: shouldShowHierarchy(gisFeatureId.toString(), gisFeatureDescription ?: "")

        return DetailsHeader(
            title = gisDisplayName ?: "",
            description = gisFeatureLayerName ?: "",
            details = persistentListOf(),
            badges = persistentListOf(),
            gisAssetId = gisFeatureId,
            classification = mapRepository.configCacheInterface.domainItemClassificationCache.get(
                GlobalState.currentClassificationId ?: ""),
            readableLayerName = FeatureType.GISFEATURE,
            isCardExpended = true,
            openInWebAppUrl = gisFeatureOpenInWebAppUrl,
            isLocalItem = domainItemRepository.isDomainItemUnsynced(gisFeatureItemExists),
            canShowHierarchy = gisHasHierarchyDisplay
        )
    }

    /**
     * Card badges come first, in card order, and the local-draft badge is added last. Items with
     * blank or null names are skipped, and missing colours fall back to the tertiary badge
     * colours, e.g. items "Open" and "" on a draft give "Open" then the draft badge.
     */
    private fun domainItemBadges(
        isDraft: Boolean,
        cardRowBadges: CardRow?
    ): List<DomainItemBadge> {
        val badges: MutableList<DomainItemBadge> = mutableListOf()
        cardRowBadges?.cardItems?.let {
            it.forEach {
                if (!it.displayName.isNullOrBlank()) {
                    badges.add(
                        DomainItemBadge(
                            it.displayName,
                            it.foregroundColor ?: tertiaryBadgeText,
                            it.backgroundColor ?: tertiaryBadgeBackground,
                            icon = it.badgeIcon
                        )
                    )
                }
            }
        }

        if (isDraft) {
            badges.add(
                DomainItemBadge(
                    text(SharedRes.strings.local_draft),
                    tertiaryBadgeText,
                    draftBadgeBackgroundColor,
                    draftBadgeBorderColor
                )
            )
        }

        return badges
    }

    /**
     * A null list gives an empty list, e.g. [1, 2] gives ["1", "2"].
     */
    fun items(rawItems: List<Int>?): List<String> {
        return rawItems.orEmpty().map { it.toString() }
    }

    /**
     * Both hooks do nothing here; any behaviour comes from an override.
     */
    @Deprecated("See implementation")
    open fun highlightDomainItem(featureItemId: Long?, updateViewPoint: Boolean = true) { }
    @Deprecated("See implementation")
    open fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean = true) { }

    open fun isGisFilterMapMode() = uiState.value.mapMode.value == MapMode.GIS_FILTER_MAP_MODE

    fun updateDiscardChangesDialogState(dialogState: DialogState?) {
        _discardChangesDialogState.value = dialogState
    }

    /**
     * A domain item header takes precedence over a GIS feature. A GIS event needs both a feature
     * id and its geometry, and when neither case holds no event is sent.
     */
    fun updateViewPoint() {
        val featureItemId = detailsHeader?.domainItemId
        val gisFeatureId = _uiState.value.gisAssetModel?.featureId
        val gisFeatureGeometry = _uiState.value.gisAssetModel?.geometry

        if (featureItemId != null) {
            onMapEvent(MapEvent.ViewDomainItemOnMapEvent(featureItemId))
        } else if (gisFeatureId != null && gisFeatureGeometry != null) {
            onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(gisFeatureId, gisFeatureGeometry))
        }
    }
}
