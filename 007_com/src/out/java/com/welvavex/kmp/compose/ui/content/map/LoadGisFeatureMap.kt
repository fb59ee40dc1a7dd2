/*
 * Decodes a GIS asset from JSON and, when it has a feature id and non-empty geometry, fills the
 * given map UI state with a header card and actions that depend on the mode. It then half-expands
 * the bottom sheet with GIS header content and raises a map event to show the feature. The
 * passed-in uiState is written directly, while bottom-sheet state lives on the MapViewModel. The
 * hierarchy flag is computed last and merged into the header already assigned, so the header must
 * be set before that step.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Suppress("ComplexMethod")
internal suspend fun MapViewModel.loadGisFeatureMap(
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    parentDomainItemId: Long?,
    gisFeatureMode: GISFeatureMode,
    bottomSheetIsClosable: Boolean
) {
    // viewing/adding/creating a gis feature
    val gisAssetModel = try {
        gisAssetModelString?.let {
            json.decodeFromString<GisAssetModel>(it)
        }
    } catch (e: Exception) {
        errorLog("Error parsing GisAssetModel json in initGisFeatureMap: ${e.message}", e)
        null
    } ?: return

    // The model and parentDomainItemId are stored before the id and geometry check, so they stay
    // set even when the function returns early below.
    uiState.gisAssetModel = gisAssetModel
    val gisLayerDisplayName = gisAssetModel.displayName
    val gisFeatureId = gisAssetModel.featureId
    val gisFeatureGeomtery = gisAssetModel.geometry
    val gisFeatureLayerName = gisAssetModel.featureLayerName
    val gisFeatureDescription = gisAssetModel.featureDescription
    uiState.parentDomainItemId = parentDomainItemId
    // Empty geometry counts as missing, so no header, actions or sheet change happen for it.
    if (gisFeatureId == null || gisFeatureGeomtery == null || gisFeatureGeomtery.isEmpty()) {
        return
    }

    // The header is built without hierarchy here; the hasHierarchy flag is filled in at the end.
    uiState.header.value = getHeaderCardForGisFeatureItem(
        gisLayerDisplayName,
        gisFeatureId,
        gisFeatureLayerName,
        gisFeatureGeomtery,
        gisFeatureDescription,
        false
    )

    // Each mode gives one action with id "-1" and a type string naming the mode, except
    // ADD_CHILD_MODE_DISABLED, which clears the actions to null. For example,
    // CREATE_RELATED_ACTIVITY yields one item typed "CREATE_RELATED_ACTIVITY" with the
    // create_related_activity label.
    uiState.actions =
        when (gisFeatureMode) {
            GISFeatureMode.GIS_FEATURE_MODE -> listOf(
                ActionDisplayItem(
                    "-1",
                    "GISFEATURE",
                    text(SharedRes.strings.create),
                    1
                )
            )

            GISFeatureMode.CREATE_RELATED_ACTIVITY -> listOf(
                ActionDisplayItem(
                    "-1",
                    "CREATE_RELATED_ACTIVITY",
                    text(SharedRes.strings.create_related_activity),
                    1
                )
            )

            GISFeatureMode.ADD_CHILD_MODE -> listOf(
                ActionDisplayItem(
                    "-1",
                    "ADD_CHILD_MODE",
                    text(SharedRes.strings.add),
                    1
                )
            )

            GISFeatureMode.ADD_CHILD_MODE_DISABLED -> null
        }

    halfExpand.value = true
    _bottomSheetContent.value = BottomSheetContent.GisItemHeaderContent(bottomSheetIsClosable)

    onMapEvent(
        MapEvent.ViewGisFeatureItemOnMapEvent(
            gisAssetModel.featureId,
            gisAssetModel.geometry
        )
    )

    // A null featureDescription becomes the string "null" through toString, and that string is
    // what shouldShowHierarchy receives.
    val gisHasHierarchy = shouldShowHierarchy(gisFeatureId.toString(), gisFeatureDescription.toString())
    // If the header is null at this point, it stays null.
    uiState.header.value = uiState.header.value?.copy(hasHierarchy = gisHasHierarchy)
}
