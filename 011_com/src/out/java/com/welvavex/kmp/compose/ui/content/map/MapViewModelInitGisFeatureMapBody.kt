/*
 * Decodes a JSON GIS asset and shows it on the map. The decoded asset is stored in the UI state, a
 * header card and a mode-specific action list are built, and the bottom sheet opens half expanded
 * with the header content. A map event then focuses the feature, and finally the header is copied
 * with a hierarchy flag. A failed parse, a missing model or feature id, or empty geometry each end
 * the call early.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

suspend fun MapViewModel.runInitGisFeatureMap(
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    parentDomainItemId: Long?,
    gisFeatureMode: GISFeatureMode,
    bottomSheetIsClosable: Boolean
) {
    // A parse failure is logged and treated like a null string, so both cases end the function
    // quietly at the null check below.
    val gisAssetModel = try {
        gisAssetModelString?.let {
            json.decodeFromString<GisAssetModel?>(GisAssetModel.serializer(), it)
        }
    } catch (e: Exception) {
        errorLog("Error parsing GisAssetModel json in initGisFeatureMap: ${e.message}", e)
        null
    }
    if (gisAssetModel == null) {
        return
    }
    // These two values are stored before the feature id and geometry checks, so they stay set even
    // when the function returns early below.
    uiState.gisAssetModel = gisAssetModel
    uiState.parentDomainItemId = parentDomainItemId
    val gisFeatureId = gisAssetModel.featureId
    val gisFeatureGeometry = gisAssetModel.geometry
    val gisFeatureLayerName = gisAssetModel.featureLayerName
    val gisFeatureDescription = gisAssetModel.featureDescription
    // The result is null when entityUid is null; an empty uid falls back to displayName, e.g. uid
    // "" gives displayName while uid "A1" gives "A1".
    val gisDisplayName = gisAssetModel.entityUid?.let { uid ->
        uid.ifEmpty { gisAssetModel.displayName }
    }

    gisFeatureId ?: return
    if (gisFeatureGeometry.isNullOrEmpty())
        return

    uiState.header.value = getHeaderCardForGisFeatureItem(
        gisDisplayName,
        gisFeatureId,
        gisFeatureLayerName,
        gisFeatureGeometry,
        gisAssetModel.assetType,
        gisFeatureDescription,
        false
    )
    // Every mode except ADD_CHILD_MODE_DISABLED yields one action with actionId "-1" and
    // taskStatus 1; the disabled mode leaves actions null.
    uiState.actions = when (gisFeatureMode) {
        GISFeatureMode.GIS_FEATURE_MODE -> listOf(
            ActionDisplayItem(
                actionId = "-1",
                action = "GISFEATURE",
                actionName = text(SharedRes.strings.create),
                taskStatus = 1
            )
        )

        GISFeatureMode.CREATE_RELATED_ACTIVITY -> listOf(
            ActionDisplayItem(
                actionId = "-1",
                action = "CREATE_RELATED_ACTIVITY",
                actionName = text(SharedRes.strings.create_related_activity),
                taskStatus = 1
            )
        )

        GISFeatureMode.ADD_CHILD_MODE -> listOf(
            ActionDisplayItem(
                actionId = "-1",
                action = "ADD_CHILD_MODE",
                actionName = text(SharedRes.strings.add),
                taskStatus = 1
            )
        )

        GISFeatureMode.ADD_CHILD_MODE_DISABLED -> null
    }
    halfExpand.value = true
    _bottomSheetContent.value =
        BottomSheetContent.GisItemHeaderContent(bottomSheetIsClosable)
    // The feature id is read again from the model, and a non-numeric id such as "abc" becomes null
    // through toLongOrNull.
    onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(gisAssetModel.featureId?.toLongOrNull(), gisAssetModel.geometry))

    // The related features are looked up by the feature's layer; the description only stands in
    // for a missing layer name.
    val isShowHierarchy = shouldShowHierarchy(gisFeatureId.toString(), gisFeatureLayerName ?: gisFeatureDescription.toString())

    // The header is copied after the hierarchy check so the flag joins the card built earlier; a
    // null header stays null.
    uiState.header.value = uiState.header.value?.copy(isShowHierarchy = isShowHierarchy)
}
