/*
 * Builds map-screen data and handles map actions for a view model whose repository, helpers and
 * state holders are lateinit fields, so they must be assigned before any method that reads them
 * runs. GIS feature details become a DetailsHeader, and card row items plus a draft flag become
 * badge lists. The GIS asset model held in the UI state drives view-point centering,
 * advanced-locate navigation and offline map selection, each of which reports back through
 * onMapEvent with MapEvent values. The two highlight methods are open with empty bodies, so they
 * do nothing unless overridden.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel : ViewModel() {

    private lateinit var mapRepository: MapRepository

    private lateinit var createDomainItemHelper: CreateDomainItemHelperInterface
    private lateinit var connectivityUtil: ConnectivityUtil

    /**
     * Reading this or uiState before assignment throws UninitializedPropertyAccessException;
     * isGisFilterMapMode reads uiState, while the other methods read this field directly.
     */
    private lateinit var _uiState: MutableStateFlow<CommonMapUiState>
    private lateinit var uiState: StateFlow<CommonMapUiState>

    private lateinit var _discardChangesDialogState: MutableState<DialogState?>

    @Suppress("LongParameterList")
    internal suspend fun getHeaderCardForGisFeatureItem(
        gisDisplayName: String?,
        gisFeatureId: String?,
        gisFeatureLayerName: String?,
        gisFeatureGeometry: String?,
        gisAssetType: String?,
        gisFeatureDescription: String?,
        gisHasHierarchy: Boolean?,
    ): DetailsHeader {
        // The URL is built only when the layer name is non-null and the helper's map has an entry
        // for it; otherwise it is the empty string. For example, an entry with code WHYDRANT and
        // feature id 42 appends "apps/respond/gis/asset-details?EntityType=WHYDRANT&EntitySids=42"
        // to the base URL.
        val gisFeatureOpenInWebAppUrl =
            gisFeatureLayerName?.let { gisFeatureLayerNameNonNull ->
                createDomainItemHelper.getLayerNameToEntityUidFieldName(
                    listOf(gisFeatureLayerNameNonNull),
                )[gisFeatureLayerNameNonNull]?.let {
                    UnityApiConfiguration.cityworksBaseURL +
                        "apps/respond/gis/asset-details?EntityType=${it.code}" +
                        "&EntitySids=$gisFeatureId"
                }
            }.orEmpty()
        // An explicit hierarchy flag wins; only when it is null is the flag computed from the id
        // and description, with a null description passed as an empty string.
        val hierarchy = gisHasHierarchy ?: shouldShowHierarchy(gisFeatureId.toString(), gisFeatureDescription.orEmpty())
        // Asset ids stay empty and the map icon is hidden; classification comes from the cache
        // entry for the current classification id.
        return DetailsHeader(
            title = gisDisplayName.orEmpty(),
            status = gisFeatureLayerName.orEmpty(),
            assetType = persistentListOf(gisAssetType.orEmpty()),
            assetIds = persistentListOf(),
            gisFeatureId = gisFeatureId,
            classification =
                mapRepository.configCacheInterface.domainItemClassificationCache[
                    GlobalState.getCurrentClassificationId() ?: "",
                ],
            featureType = FeatureType.GISFEATURE,
            isGisFeature = true,
            openInWebAppUrl = gisFeatureOpenInWebAppUrl,
            showMapIcon = false,
            isHierarchyEnabled = hierarchy,
        )
    }

    // convert List<Int>.toStringList
    fun items(rawItems: List<Int>?): List<String> {
        // A null input yields an empty list; for example [3, 17] becomes ["3", "17"].
        val intItems = mutableListOf<String>()
        rawItems?.forEach {
            intItems.add(it.toString())
        }
        return intItems
    }

    private fun domainItemBadges(
        isDraft: Boolean,
        cardRowBadges: CardRow?,
    ): List<DomainItemBadge> {
        val finalBadges = mutableListOf<DomainItemBadge>()
        // Rows whose displayName is null or blank are skipped, and missing colors fall back to the
        // tertiary badge theme colors.
        cardRowBadges?.cardItems?.forEach { rowItem ->
            if (!rowItem.displayName.isNullOrBlank()) {
                finalBadges.add(
                    DomainItemBadge(
                        itemName = rowItem.displayName,
                        textColor = rowItem.foregroundColor ?: tertiaryBadgeText,
                        backgroundColor = rowItem.backgroundColor ?: tertiaryBadgeBackground,
                        badgeIcon = rowItem.badgeIcon,
                    ),
                )
            }
        }
        // The draft badge is always appended after the row badges, so with two rows, one blank,
        // and isDraft true the result is one row badge followed by the draft badge.
        if (isDraft) {
            finalBadges.add(
                DomainItemBadge(
                    itemName = text(SharedRes.strings.local_draft),
                    textColor = tertiaryBadgeText,
                    backgroundColor = draftBadgeBackgroundColor,
                    borderColor = draftBadgeBorderColor,
                ),
            )
        }
        return finalBadges
    }

    @Deprecated("See implementation")
    open fun highlightDomainItem(
        featureItemId: Long?,
        updateViewPoint: Boolean = true,
    ) {
    }

    @Deprecated("See implementation")
    open fun highlightChildDomainItem(
        featureItemId: Long?,
        updateViewPoint: Boolean = true,
    ) {
    }

    /**
     * True only when the current map mode state holds GIS_FILTER_MAP_MODE.
     */
    open fun isGisFilterMapMode() = uiState.value.mapMode.value == MapMode.GIS_FILTER_MAP_MODE

    fun updateDiscardChangesDialogState(dialogState: DialogState?) {
        _discardChangesDialogState.value = dialogState
    }

    fun updateViewPoint() {
        val domainItemId = getDetailsHeader()?.domainItemId
        val gisFeatureId = _uiState.value.gisAssetModel?.featureId
        val gisFeatureGeometry = _uiState.value.gisAssetModel?.geometry
        // A domain item id takes priority over the GIS feature; the GIS branch needs both id and
        // geometry, and if neither case matches no event is sent.
        when {
            domainItemId != null -> onMapEvent(MapEvent.ViewDomainItemOnMapEvent(domainItemId))
            gisFeatureId != null && gisFeatureGeometry != null -> {
                // A non-numeric feature id becomes null through toLongOrNull, but the event is
                // still sent with the geometry.
                onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(gisFeatureId.toLongOrNull(), gisFeatureGeometry))
            }
        }
    }

    fun onAdvancedLocate(onNavigate: (route: String) -> Unit) {
        val gisAssetModel = _uiState.value.gisAssetModel
        val gisFeatureId = gisAssetModel?.featureId
        val gisFeatureGeometry = gisAssetModel?.geometry

        // Without geometry there is nowhere to locate, so a warning snackbar is shown and
        // onNavigate is not called.
        if (gisFeatureGeometry == null) {
            onMapEvent(
                MapEvent.ShowSnackBar(
                    snackbarMessage = text(SharedRes.strings.missing_destination_geometry),
                    type = SnackbarType.WARNING,
                ),
            )
        } else {
            // The id parameter is added first and the geometry second; a null id is added as the
            // text "null".
            val gisFeatureRoutePath =
                addQueryParamToRoutePath(
                    routePath = "/gis-feature-advance-locate-map-view",
                    queryParamKey = "gisFeatureId",
                    queryParamValue = gisFeatureId.toString(),
                )
            val routePath =
                addQueryParamToRoutePath(
                    routePath = gisFeatureRoutePath,
                    queryParamKey = "gisFeatureGeometry",
                    queryParamValue = gisFeatureGeometry,
                )
            onNavigate(routePath)
        }
    }

    suspend fun setOfflineMapWhenOffline() {
        // Offline areas are only chosen when there is no connection.
        if (connectivityUtil.isConnected().value) {
            return
        }
        val value = _uiState.value.selectedWebMapUiState.value
        // Any state that is not a SelectedWebMapUiState gives a null map id to the offline lookup.
        val selectedPortalMapId =
            if (value is SelectedWebMapUiState) {
                value.selectedWebMapId
            } else {
                null
            }
        val offlineMaps = getOfflineMapsAreasList(selectedPortalMapId)
        // The first downloaded area in list order is chosen; nothing happens if none is downloaded
        // or its portalItemId is null.
        val selectedOfflineMapAreaId = offlineMaps.firstOrNull { it.downloaded }
        selectedOfflineMapAreaId?.let { item ->
            item.portalItemId?.let { onClickOfflineMapArea(it) }
        }
    }
}
