/*
 * Shows a GIS feature from a JSON-encoded GisAssetModel. The string is decoded and stored in the
 * ui state with the parent domain item id. When the feature has an id and geometry, the model is
 * turned into a header card, one mode-dependent action, a half-expanded GIS bottom sheet and a map
 * event. The header is first built with hasHierarchy false and corrected once shouldShowHierarchy
 * answers, so that lookup runs after the sheet and map are already updated.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.collections.listOf

internal suspend fun MapViewModel.initGisFeatureMap(
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    parentDomainItemId: Long?,
    gisFeatureMode: GISFeatureMode,
    bottomSheetIsClosable: Boolean
) {
    // Decoding failures are logged and give null, which makes the rest of the function do nothing.
    val gisAssetModel = try {
        gisAssetModelString?.let {
            json.decodeFromString(GisAssetModel.serializer(), it)
        }
    } catch (e: Exception) {
        errorLog("Error parsing GisAssetModel json in initGisFeatureMap: ${e.message}", e)
        null
    }

    gisAssetModel?.let {
        uiState.gisAssetModel = it
        uiState.parentDomainItemId = parentDomainItemId
        val gisFeatureId = it.featureId
        val geometry = it.geometry
        val featureLayerName = it.featureLayerName
        val featureDescription = it.featureDescription
        val displayName = featureDescription
        // an empty entity uid falls back to the display name
        val entityUid = it.entityUid?.ifEmpty { it.displayName }
        // Without a feature id, or with null or empty geometry, only the model and parent id are
        // stored; no header, actions or sheet are set.
        if (gisFeatureId != null && !geometry.isNullOrEmpty()) {
            // The header name is the entity uid, or the display name when the uid is empty, and
            // the description is the feature description.
            uiState.header.value =
                getHeaderCardForGisFeatureItem(
                    name = entityUid,
                    itemId = gisFeatureId,
                    featureLayerName = featureLayerName,
                    subText = it.assetType,
                    description = displayName,
                    hasHierarchy = false
                )

            // Each enabled mode maps to exactly one action with uid "-1" and ordinal 1, and the
            // action id names the mode.
            val gisActions =
                when (gisFeatureMode) {
                    GISFeatureMode.GIS_FEATURE_MODE ->
                        listOf(
                            ActionDisplayItem(
                                uid = "-1",
                                id = "GISFEATURE",
                                displayName = text(SharedRes.strings.create),
                                ordinal = 1
                            )
                        )

                    GISFeatureMode.CREATE_RELATED_ACTIVITY ->
                        listOf(
                            ActionDisplayItem(
                                uid = "-1",
                                id = "CREATE_RELATED_ACTIVITY",
                                displayName = text(SharedRes.strings.create_related_activity),
                                ordinal = 1
                            )
                        )

                    GISFeatureMode.ADD_CHILD_MODE ->
                        listOf(
                            ActionDisplayItem(
                                uid = "-1",
                                id = "ADD_CHILD_MODE",
                                displayName = text(SharedRes.strings.add),
                                ordinal = 1
                            )
                        )

                    // The disabled child mode yields null, so uiState.actions is set to null
                    // rather than to an empty list.
                    GISFeatureMode.ADD_CHILD_MODE_DISABLED -> {
                        null
                    }
                }

            uiState.actions =
                gisActions
            halfExpand.value = true
            _bottomSheetContent.value =
                BottomSheetContent.GisItemHeaderContent(bottomSheetIsClosable)
            onMapEvent(MapEvent.ViewGisFeatureItemOnMapEvent(it))
            val hasHierarchy =
                shouldShowHierarchy(
                    id = gisFeatureId,
                    layerName = featureLayerName.toString()
                )
            // copy keeps all other header fields, and a null header stays null.
            uiState.header.value = uiState.header.value?.copy(hasHierarchy = hasHierarchy)
        }
    }
}
