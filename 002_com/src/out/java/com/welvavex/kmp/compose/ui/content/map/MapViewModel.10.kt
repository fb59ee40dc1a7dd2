/*
 * Chooses which map data source the UI should show, and supplies smaller map helpers: string
 * conversion of id lists, badge lists, discard-dialog state, view-point requests and
 * advanced-locate navigation. State is shared through `_uiState`. Its `gisAssetModel` is read for
 * feature id and geometry, and its `selectedWebMapUiState` receives the data-source choice.
 * `setOrUpdateMapDatasource` combines repository credentials and web maps, the saved web map and
 * offline-area preferences, and the offline-area list. It then emits a single
 * `SelectedWebMapUiState` and returns. Navigation and snackbar requests go out through
 * `onMapEvent` or the caller's `onNavigate` callback rather than being handled here.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import unnamed.TokenStore
import unnamed.tokenStoreForMap

open class MapViewModel constructor(
    private val mapRepository: MapRepository,
    internal val _uiState: MutableStateFlow<CommonMapUiState>,
    private val _discardChangesDialogState: MutableState<DialogState?>
) : ViewModel() {

    /**
     * Keeps input order and turns a null list into an empty one, so [3, 17] gives ["3", "17"] and
     * null gives [].
     */
    fun items(rawItems: List<@JvmSuppressWildcards Int>?): List<String>  {
        val intItems = arrayListOf<String>()
        rawItems?.forEach { item ->
            intItems.add(item.toString())
        }
        return intItems
    }

    /**
     * Card badges come first and the draft badge last. For example, two card items where one has a
     * blank name, plus `isDraft` true, gives two badges: the named card, then the local-draft
     * badge. Card colours fall back to the tertiary theme colours when the card leaves them null.
     */
    private fun domainItemBadges(isDraft: Boolean, cardRowBadges: CardRow?): List<DomainItemBadge> {
        val badges = arrayListOf<DomainItemBadge>()

        cardRowBadges?.cardItems?.forEach { cardObject ->
            if (!cardObject.displayName.isNullOrBlank())
                badges.add(
                    DomainItemBadge(
                        content = cardObject.displayName,
                        textColor = cardObject.foregroundColor ?: tertiaryBadgeText,
                        containerColor = cardObject.backgroundColor ?: tertiaryBadgeBackground,
                        icon = cardObject.badgeIcon
                    )
                )
        }

        if (isDraft) {
            badges.add(
                DomainItemBadge(
                    content = text(SharedRes.strings.local_draft),
                    textColor = tertiaryBadgeText,
                    containerColor = draftBadgeBackgroundColor,
                    borderStroke = draftBadgeBorderColor
                )
            )
        }
        return badges
    }

    /**
     * The body is empty here, so a call does nothing unless a subclass overrides it.
     */
    @Deprecated("See implementation")
    open fun highlightDomainItem(
        featureItemId: Long?,
        updateViewPoint: Boolean = true
    ) {
    }

    /**
     * Like `highlightDomainItem`, the body is empty and only subclass overrides do anything.
     */
    @Deprecated("See implementation")
    open fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean = true) {
    }

    fun updateDiscardChangesDialogState(dialogState: DialogState?) {
        // Writes straight into the shared MutableState, so passing null clears any current dialog
        // state.
        _discardChangesDialogState.value = dialogState
    }

    /**
     * A domain item id from the details header wins over the GIS feature. The GIS path needs both
     * feature id and geometry, and if neither case holds no event is sent.
     */
    fun updateViewPoint() {
        val domainItemId = getDetailsHeader()?.domainItemId
        val gisAssetModel = _uiState.value.gisAssetModel
        val gisFeatureId = gisAssetModel?.featureId
        val gisFeatureGeometry = _uiState.value.gisAssetModel?.geometry
        if (domainItemId != null) {
            this@MapViewModel.onMapEvent(
                MapEvent.ViewDomainItemOnMapEvent(
                    domainItemId = domainItemId
                )
            )
        } else if (gisFeatureId != null && gisFeatureGeometry != null) {
            this@MapViewModel.onMapEvent(
                MapEvent.ViewGisFeatureItemOnMapEvent(
                    gisFeatureId = gisFeatureId,
                    gisFeatureGeometry = gisFeatureGeometry
                )
            )
        }
    }

    fun onAdvancedLocate(onNavigate: (String) -> Unit) {
        val gisAssetModel = _uiState.value.gisAssetModel
        val gisFeatureId = gisAssetModel?.featureId
        val gisFeatureGeometry = gisAssetModel?.geometry
        // Missing either value means there is nothing to locate, so a warning snackbar is raised
        // and `onNavigate` is not called.
        if (gisFeatureId == null || gisFeatureGeometry == null) {
            this@MapViewModel.onMapEvent(
                MapEvent.ShowSnackBar(
                    message = text(SharedRes.strings.missing_destination_geometry),
                    snackbarType = SnackbarType.WARNING
                )
            )
        } else {
            val advanceLocateMapRoute = "/gis-feature-advance-locate-map-view"
            // The route is built in two steps: the feature id is added to the base path, then the
            // geometry is added to that result, and only the final string reaches `onNavigate`.
            val routeWithFeatureId =
                addQueryParamToRoutePath(advanceLocateMapRoute, "gisFeatureId", "$gisFeatureId")
            val routeWithGeometry = addQueryParamToRoutePath(
                routeWithFeatureId,
                "gisFeatureGeometry",
                gisFeatureGeometry!!
            )
            onNavigate(routeWithGeometry)
        }
    }


    /**
     * Must run as a coroutine because it emits into `selectedWebMapUiState`. Each early return
     * follows its own emit, so a completed call emits exactly once.
     */
    internal suspend fun setOrUpdateMapDatasource() {
        val credentials = mapRepository.getCredentials()
        // With no token store, `mapAccessToken` stays null, which later forces the default online
        // source for web maps that carry a client id.
        val tokenStore: TokenStore? = tokenStoreForMap(credentials)
        val mapAccessToken = tokenStore?.accessToken
        val webMaps = mapRepository.getWebMaps() // Web maps available for the app

        info("MAPS: ${webMaps.size} web maps found. First: ${webMaps.firstOrNull()?.webmapid} - ${webMaps.firstOrNull()?.title}")

        // `ifBlank` is inline, so the `return` inside its lambda leaves the whole function, not
        // just the lambda.
        var selectedWebMapId: String = UserPrefUtils.getStringPref("pk_selected_webmap").ifBlank {
            // No saved web map: use the first web map in the list instead.
            val firstWebMap = webMaps.firstOrNull()
            if (firstWebMap == null) {
                info("MAPS: No web maps configured, using default online map data source.")
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(dataSource = MapDataSource.DEFAULT_ONLINE)
                )
                return
            }

            // Saving the first web map's id means the next call finds a non-blank preference and
            // skips this fallback.
            UserPrefUtils.setPref("pk_selected_webmap", firstWebMap.webmapid!!) // Save the default web map in preferences
            firstWebMap.webmapid!!
        }

        // Covers a saved id that no longer matches any configured web map. The preference is
        // rewritten to the first entry so the stale id is not reused.
        if (webMaps.none { it.webmapid == selectedWebMapId } == true) {
            // User has a selected web map, but it's not available in the current list.
            val firstWebMap = webMaps.firstOrNull()
            // Fall back to the first web map in the list, if there is one.
            if (firstWebMap == null) {
                info("MAPS: App has no configured web maps, using default online map data source.")
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(dataSource = MapDataSource.DEFAULT_ONLINE)
                )
                return
            }

            info("MAPS: User saved web map is not present in current app, falling back to first webmap instead. Saved: selectedWebMapId: $selectedWebMapId, first webmap: ${firstWebMap.webmapid}")
            UserPrefUtils.setPref("pk_selected_webmap", firstWebMap.webmapid!!)
            selectedWebMapId = firstWebMap.webmapid!!
        }

        info("MAPS: Selected web map ID: $selectedWebMapId")

        // After the fallbacks above, `selectedWebMapId` matches an entry from `webMaps`;
        // `portalUrl` and `clientId` are taken from that entry.
        val applicationWebmapconfig = webMaps.find { it.webmapid == selectedWebMapId }

        info("MAPS: applicationWebmapconfig: $applicationWebmapconfig")

        val portalUrl = applicationWebmapconfig?.portalurl
        val clientId = applicationWebmapconfig?.clientId

        // A web map with a client id needs an access token; without one use the default online map.
        if (clientId != null && mapAccessToken.isNullOrEmpty()) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(mapId = null, dataSource = MapDataSource.DEFAULT_ONLINE)
            )
            return
        }

        if (webMaps?.isEmpty() == true) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(dataSource = MapDataSource.DEFAULT_ONLINE)
            )
            return
        }

        val mapHelperInterface = mapRepository.getMapHelperInterface()
        // Offline use needs two things: the helper must report offline maps for this web map, and
        // a downloaded area must exist.
        val offlineMapsAvailable = mapHelperInterface.areOfflineMapsAvailableForWebMap(selectedWebMapId)
        val savedOfflineMapAreaId = UserPrefUtils.getStringPref("pk_selected_offline_map_area", "")
        val offlineMapsAreasList = getOfflineMapsAreasList()
        // Prefer the user's saved offline map area if it is downloaded, else any downloaded area.
        val selectedOfflineMapAreaItem =
            offlineMapsAreasList.find { it.portalItemId == savedOfflineMapAreaId && it.downloaded }
                ?: offlineMapsAreasList.find { it.downloaded }
        // Either condition failing falls back to the online web map. `mapId` and `portalUrl` are
        // still passed, but no `layerId` is set.
        if (offlineMapsAvailable == false || selectedOfflineMapAreaItem == null) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    mapId = selectedWebMapId,
                    dataSource = MapDataSource.WEBMAP,
                    portalUrl = portalUrl
                )
            )

        } else {
            // Downloaded offline area available: carry its portal item id along with the web map.
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    mapId = selectedWebMapId,
                    dataSource = MapDataSource.OFFLINE_WEBMAP,
                    portalUrl = portalUrl,
                    layerId = selectedOfflineMapAreaItem.portalItemId
                )
            )

        }

    }


}
