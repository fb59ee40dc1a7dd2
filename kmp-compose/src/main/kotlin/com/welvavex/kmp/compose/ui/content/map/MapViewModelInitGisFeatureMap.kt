/*
 * Decodes a JSON-encoded GIS asset and puts it on the UI state with its parent item id. It then
 * builds a header card and an action list that depends on the mode. Next it half-expands the
 * bottom sheet with the GIS header content and emits a map event that shows the feature by id and
 * geometry. The hierarchy flag is computed last and copied onto the header already shown. A parse
 * failure, a missing feature id or an empty geometry ends the call early.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal suspend fun MapViewModel.initGisFeatureMap(
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    parentDomainItemId: Long?,
    gisFeatureMode: GISFeatureMode,
    bottomSheetIsClosable: Boolean
) {
    // A parse failure is logged and treated like a null string, so the function returns before
    // touching uiState.
    val gisAssetModel = try {
        gisAssetModelString?.let { json.decodeFromString<GisAssetModel>(it) }
    } catch (e: Exception) {
        errorLog("Error parsing GisAssetModel json in initGisFeatureMap: ${e.message}", e)
        null
    }
    gisAssetModel ?: return
    // These two fields are set before the id and geometry check, so a model without an id or
    // geometry is still stored, while the header and actions keep their old values.
    uiState.gisAssetModel = gisAssetModel
    uiState.parentDomainItemId = parentDomainItemId

    val gisFeatureId = gisAssetModel.featureId
    val gisFeatureGeometry = gisAssetModel.geometry
    val gisFeatureLayerName = gisAssetModel.featureLayerName
    val gisFeatureDescription = gisAssetModel.featureDescription
    val gisDisplayName = gisAssetModel.displayName

    if (gisFeatureId == null || gisFeatureGeometry.isNullOrEmpty()) return;

    // A non-numeric feature id passes null here through toLongOrNull, but the function still
    // continues.
    uiState.header.value = getHeaderCardForGisFeatureItem(
        gisDisplayName,
        gisFeatureId.toLongOrNull(),
        gisFeatureLayerName,
        gisFeatureGeometry,
        gisFeatureDescription,
        false
    )
    // Each mode yields a single action with id "-1"; ADD_CHILD_MODE_DISABLED sets
    // actions to null.
    uiState.actions = when (gisFeatureMode) {
        GISFeatureMode.GIS_FEATURE_MODE -> {
            listOf(
                ActionDisplayItem(
                    id = "-1",
                    type = "GISFEATURE",
                    name = text(SharedRes.strings.create),
                    description = text(SharedRes.strings.create)
                )
            )
        }

        GISFeatureMode.CREATE_RELATED_ACTIVITY -> {
            listOf(
                ActionDisplayItem(
                    id = "-1",
                    type = "CREATE_RELATED_ACTIVITY",
                    name = text(SharedRes.strings.create_related_activity),
                    description = text(SharedRes.strings.create_related_activity)
                )
            )
        }

        GISFeatureMode.ADD_CHILD_MODE -> {
            listOf(
                ActionDisplayItem(
                    id = "-1",
                    type = "ADD_CHILD_MODE",
                    name = text(SharedRes.strings.add),
                    description = text(SharedRes.strings.add)
                )
            )
        }

        GISFeatureMode.ADD_CHILD_MODE_DISABLED -> null
    }
    halfExpand.value = true
    _bottomSheetContent.value = BottomSheetContent.GisItemHeaderContent(bottomSheetIsClosable)
    onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(gisAssetModel.featureId?.toLongOrNull(), gisAssetModel.geometry))
    // Runs after the header is shown, so the hierarchy flag is patched onto it afterwards. The
    // related features are looked up by the feature's layer; the description only stands in for a
    // missing layer name.
    val gisHasHierarchy = shouldShowHierarchy(gisFeatureId.toString(), gisFeatureLayerName ?: "$gisFeatureDescription")
    // A null header yields null here, so the header stays null.
    val updatedHeader = uiState.header.value?.copy(shouldShowHierarchy = gisHasHierarchy)
    uiState.header.value = updatedHeader
}
