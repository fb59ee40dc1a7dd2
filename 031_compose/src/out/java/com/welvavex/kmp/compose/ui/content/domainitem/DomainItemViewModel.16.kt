/*
 * Decides what happens when a related domain item is picked in the attribute editor. It loads the
 * item and, for a GeoServices asset, checks whether the referenced feature is in the selected web
 * map (online) or in the offline map. Items that are not GIS assets, or whose feature is found, go
 * straight to navigateToDetail. Otherwise it records an analytics event and puts an alert dialog
 * into the UI state. The dialog's buttons clear it again by resetting alertDialogUiState to null.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val analytics: AnalyticsInterface,
    private val mapRepository: MapRepository,
) : ViewModel(), DbClient, SyncProgressListenerInterface  {

    /**
     * Single state holder for the screen; this handler only ever changes its alertDialogUiState
     * field, and copy keeps every other field as it was.
     */
    internal val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * Kept as one lambda so both dialog callbacks share it; update applies the copy against the
     * current state value.
     */
    private val dismissAlertDialog: () -> Unit = {
        _domainItemUiState.update {
            it.copy(alertDialogUiState = null)
        }
    }

    /**
     * Suspends while the repository and map lookups run in sequence; onNavigate is only used when
     * no dialog is raised.
     */
    suspend fun handleRelatedItemNavigation(
        e: AttributeEditorUiEvent.DomainItemSelectedEvent,
        onNavigate: (route: String) -> Unit,
    ) {
        // The stored web map id is only used by the online check, where it must appear in the
        // layer's webmapid.
        val userSelectedWebMapId = userPreferences.getStringPref("pk_selected_webmap", "")

        val results = domainItemRepository.getDomainItem(e.internalId)
        // A missing item or any other related item type counts as non-GIS, which skips both map
        // checks and navigates directly.
        val isGisAsset = results?.domainItem?.relateditemtype == "GeoServices"
        // check whether an offline map is available to decide between the offline and online lookup
        val isOfflineMapAvailable = isOfflineMapAvailable()

        // see if the feature is available on the map
        val isGisFeatureAvailable = when {
            isGisAsset -> {
                // Expects relateditemid1 as "<entityType>/<featureId>", e.g. "pipes/42" gives
                // entityType "pipes" and featureId "42". A missing part reads as an empty string.
                val splitUrl = results?.domainItem?.relateditemid1?.split("/") ?: emptyList()
                val entityType = splitUrl.getOrElse(0) { "" }
                val featureId = splitUrl.getOrElse(1) { "" }

                if (!isOfflineMapAvailable) {
                    // Online: true only when layer info exists and its webmapid contains the
                    // selected id; a null anywhere in the chain gives false.
                    mapRepository.getMapLayerInfo(entityType)?.mapLayer?.webmapid?.contains(userSelectedWebMapId) == true
                } else {
                    info("Finding map layer info for entity $entityType")
                    val mapLayerInfo = mapRepository.getMapLayerInfo(entityType)
                    info("Finding map layer info for entity $entityType complete. MapLayerInfo: $mapLayerInfo")
                    // The entity found here only feeds the log line below and has no effect on the
                    // result.
                    val entities = mapLayerInfo?.mapLayer?.entitytype?.let {
                        configDatabase.cWEntityQueries.findByCodes(listOf(it)).executeAsList()
                    } ?: emptyList()
                    val cwEntity = entities.firstOrNull()

                    info("Found cwEntity: $cwEntity (of total: ${entities.size})")
                    // Offline: the feature must be found by id at the layer's feature URL, with
                    // aliasNames as key columns; with no layer info the result is false.
                    mapLayerInfo?.let {
                        mapRepository.mapHelperInterface.hasFeatureById(
                            featureId = featureId,
                            httpServiceUrl = mapLayerInfo.featureLayerUrl,
                            primaryKeyColumnNames = mapLayerInfo.aliasNames
                        )
                    } == true
                }
            }
            else -> false
        }

        // if the map item is available then navigate to the detail for the item
        // else if no offline map is available -> show a dialog that says the asset ${Asset Name} needs to be in the "Active webmap" to display details
        // else -> show a dialog that says the asset ${Asset Name} needs to be in the "offline map" to display details
        if ((!isGisAsset || isGisFeatureAvailable)) {
            // Reached for every non-GIS item, whatever the map state.
            navigateToDetail(e.internalId, e.columnName, onNavigate)
        } else if (isGisAsset && !isGisFeatureAvailable) {
            // Parsed again because the values from the when branch are out of scope here.
            val splitUrl = results?.domainItem?.relateditemid1?.split("/") ?: emptyList()
            val entityType = splitUrl.getOrElse(0) { "" }
            val featureId = splitUrl.getOrElse(1) { "" }

            val title =
                if (isOfflineMapAvailable) SharedRes.strings.asset_not_available_offline_title.text()
                else SharedRes.strings.cannot_view_asset_details_title.text()
            val message =
                if (isOfflineMapAvailable)
                    // Uses the display name when there is one, else the feature id; e.g.
                    // "pipes/42" with no name shows "42".
                    SharedRes.strings.asset_not_in_offline_map_message.text(results?.domainItem?.displayname ?: featureId)
                else
                    SharedRes.strings.asset_not_in_active_webmap_message.text(results?.domainItem?.displayname ?: featureId)

            val eventTitle =
                if (isOfflineMapAvailable) "asset_not_available_offline"
                else "asset_not_available_online"

            // The event key says which map lacked the asset, and its value is the same localized
            // message the user sees.
            analytics.trackEvent(
                ProductArea.ActivityDetails,
                ProductFeature.AssociatedAssets,
                SubFeature.ViewAssetDetails,
                mapOf(
                    eventTitle to message,
                    "featureId" to featureId,
                    "entityType" to entityType,
                    "isGisAsset" to isGisAsset,
                )
            )

            // The dialog cannot be cancelled; both closing and the dismiss button reset it through
            // dismissAlertDialog.
            val alertDialog = AlertDialogUiState(
                title = title,
                body = message,
                positiveButton = SharedRes.strings.dismiss.text(),
                negativeButton = "",
                onDismiss = { dismissAlertDialog() },
                onPositiveClick = { dismissAlertDialog() },
                isCancelable = false,
                positiveButtonStyle = ButtonStyle.SECONDARY,
            )
            _domainItemUiState.update {
                it.copy(
                    alertDialogUiState = alertDialog
                )
            }
        }
    }
}
