/*
 * Decodes a GIS asset JSON string on viewModelScope. When the decoded asset names a feature with
 * geometry, it fills the map UI state with a header card and an action list for the given mode. It
 * then half-expands the bottom sheet, highlights the feature on the map and switches the sheet to
 * the GIS header content.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.lifecycle.viewModelScope
import com.welvavex.data.repository.util.getJson
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

fun MapViewModel.initGisFeatureMap(
    gisAssetModelString: String?,
    uiState: MapActivityUiState,
    parentDomainItemId: Long?,
    gisFeatureMode: GISFeatureMode = GISFeatureMode.GIS_FEATURE_MODE,
    bottomSheetIsClosable: Boolean
) {
    viewModelScope.launch {
        // A null string and a decode failure both yield null; a failure is also logged. In either
        // case nothing below runs, so uiState keeps its previous values.
        val gisAssetModel = try {
            gisAssetModelString?.let {
                getJson().decodeFromString(GisAssetModel.serializer(), it)
            }
        } catch (e: Exception) {
            errorLog("Error parsing GisAssetModel json in initGisFeatureMap: ${e.message}", e)
            null
        }

        gisAssetModel?.let {
            // These two fields are set as soon as decoding succeeds, even when the id or geometry
            // check below fails and no header is built.
            uiState.gisAssetModel = gisAssetModel
            uiState.parentDomainItemId = parentDomainItemId
            val gisFeatureId = gisAssetModel.featureId
            val gisFeatureGeometry = gisAssetModel.geometry
            val gisFeatureLayerName = gisAssetModel.featureLayerName
            val gisFeatureDescription = gisAssetModel.featureDescription
            val gisDisplayName = gisAssetModel.displayName

            val toggleShowHierarchyJson =
                shouldShowHierarchy(
                    gisFeatureId.toString(),
                    gisFeatureDescription.toString()
                )

            // The header, actions, highlight and sheet change all need both an id and non-empty
            // geometry; a null id or a null or empty geometry leaves them unchanged.
            if (gisFeatureId != null && !gisFeatureGeometry.isNullOrEmpty()) {
                uiState.header.value = getHeaderCardForGisFeatureItem(
                    gisDisplayName,
                    gisFeatureId,
                    gisFeatureLayerName,
                    gisFeatureGeometry,
                    gisFeatureDescription,
                    toggleShowHierarchyJson
                )

                // This is a when expression with no else, so every GISFeatureMode value needs its
                // own branch here. Each enabled mode yields one item with id "-1", a mode tag and
                // a localized label, while ADD_CHILD_MODE_DISABLED sets the actions to null.
                uiState.actions = when (gisFeatureMode) {
                    GISFeatureMode.ADD_CHILD_MODE_DISABLED -> {
                        null
                    }

                    GISFeatureMode.ADD_CHILD_MODE -> {
                        listOf(
                            ActionDisplayItem(
                                "-1",
                                "ADD_CHILD_MODE",
                                SharedRes.strings.add.text(), 1
                            )
                        )
                    }

                    GISFeatureMode.GIS_FEATURE_MODE -> {
                        listOf(
                            ActionDisplayItem(
                                "-1",
                                "GISFEATURE",
                                SharedRes.strings.create.text(), 1
                            )
                        )
                    }

                    GISFeatureMode.CREATE_RELATED_ACTIVITY -> {
                        listOf(
                            ActionDisplayItem(
                                "-1",
                                "CREATE_RELATED_ACTIVITY",
                                SharedRes.strings.create_related_activity.text(), 1
                            )
                        )
                    }
                }
                halfExpand.value = true
                highlightGisFeatureOnMap(
                    gisFeatureId.toString(),
                    gisFeatureLayerName,
                    gisFeatureGeometry
                )
                // This is set last, after the header and actions are already in uiState;
                // bottomSheetIsClosable is carried into the content unchanged.
                _bottomSheetContent.value = BottomSheetContent.GisItemHeaderContent(bottomSheetIsClosable)
            }
        }
    }
}
