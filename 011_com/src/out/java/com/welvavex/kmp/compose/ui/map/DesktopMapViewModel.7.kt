/*
 * Builds the desktop map's layer-selection entries from the loaded map's operational layers and
 * the domain-item graphics overlays, and makes each layer's visibility match the selection.
 * setMapLayers walks the operational layers through addMapLayers, which recurses into group layers
 * and expands feature layers that have subtypes. It then adds one parent entry per overlay. A
 * running display index is passed into each call and returned from it, so every entry gets a
 * distinct number and children are numbered before their parent.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel

class DesktopMapViewModel : MapViewModel() {

    /**
     * The cast throws ClassCastException if the shared state is not the desktop type.
     */
    private val platformMapUiState = mapUiState as DesktopMapUiState

    override suspend fun setMapLayers() {
        val layers: MutableMap<String, MapLayerSelectionModel> = mutableMapOf()
        var itemIndex = 0
        // The top-level list is walked last-to-first, so with layers A, B, C in that order, C gets
        // index 0, B gets 1 and A gets 2. The overlays below continue from the returned index.
        platformMapUiState.mapFlow.value?.operationalLayers?.let { mapLayer ->
            itemIndex = addMapLayers(layers, itemIndex, mapLayer, true)
        }
        val domainItemMap = platformMapUiState.domainItemGraphicalOverlayFlow.value

        domainItemMap?.let {
            // Entries are keyed by id, so an overlay whose id matches an earlier entry, including
            // an operational layer's, replaces that entry.
            for ((key, graphicsOverlay) in it) {
                val isCurrentClassificationLayer = mapRepository.isMapLayerForCurrentClassification(key.id)
                val isVisible = isLayerVisible(
                    key.id,
                    isCurrentClassificationLayer,
                    true
                )

                // Entity type when present, otherwise the GIS layer name
                layers[key.id] = MapLayerSelectionModel(
                    name = (if (!key.entityType.isNullOrEmpty()) key.entityType else key.gisLayerName).orEmpty(),
                    id = key.id,
                    title = (if (!key.entityType.isNullOrEmpty()) key.entityType else key.gisLayerName).orEmpty(),
                    isLayerVisible = isVisible,
                    isLayerSearchable = isLayerSearchable(
                        key.id,
                        isCurrentClassificationLayer,
                        true
                    ),
                    isParent = true,
                    itemIndex = itemIndex++
                )

                // Keeps the drawn overlay in step with the visibility stored in its entry.
                graphicsOverlay.isVisible = isVisible
            }
        }
        (uiState.value as CommonMapUiState).mapLayers.value = layers
    }

    /**
     * Adds an entry for each supported layer in mapLayer to layers and returns the next unused
     * index. Nested lists use the default forward order.
     */
    private suspend fun addMapLayers(
        layers: MutableMap<String, MapLayerSelectionModel>,
        currentIndex: Int,
        mapLayer: ListenableList<Layer>,
        reverseArrangement: Boolean = false
    ): Int {
        var index = currentIndex
        // For size 3 the reverse range is 2, 1, 0. For an empty list it is -1 downTo 0, which
        // yields nothing and returns currentIndex unchanged.
        val range = if (reverseArrangement) {
            (mapLayer.size - 1) downTo 0
        } else {
            mapLayer.indices
        }

        for (i in range) {
            val currentLayer = mapLayer[i]

            val isLayerVisible = isLayerVisible(
                currentLayer.id,
                currentLayer.isVisible
            )

            // The feature table is loaded before hasSubtypes is read. A feature layer without a
            // table, and any non-feature layer, counts as having no subtypes.
            val hasSubTypes = (currentLayer as? FeatureLayer)?.let { featureLayer ->
                featureLayer.featureTable?.let { load(it) }
                featureLayer.hasSubtypes()
            } ?: false

            // Branch order matters because both feature-layer cases match the same type. Layer
            // types other than feature or group layers get no entry and use no index.
            when {
                currentLayer is FeatureLayer && !hasSubTypes -> {
                    // Add Feature Default Layer
                    layers[currentLayer.id] =
                        MapLayerSelectionModel(
                            name = currentLayer.name,
                            id = currentLayer.id,
                            title = currentLayer.description,
                            isLayerVisible = isLayerVisible,
                            isLayerSearchable = isLayerSearchable(
                                currentLayer.id,
                                currentLayer.isVisible
                            ),
                            itemIndex = index++,
                        )

                    // Applies the stored selection to the runtime layer so the map shows what the
                    // entry records.
                    currentLayer.isVisible = isLayerVisible
                }

                currentLayer is GroupLayer -> {
                    val subTypeChildrenMap = mutableMapOf<String, MapLayerSelectionModel>()

                    // Children go into their own map and take indices first. A group at index 0
                    // with two plain feature children gives the children 0 and 1, the group 2, and
                    // the call returns 3.
                    index = addMapLayers(
                        subTypeChildrenMap,
                        currentIndex = index,
                        mapLayer = currentLayer.layers,
                    )

                    // Add Group Layer
                    layers[currentLayer.id] =
                        MapLayerSelectionModel(
                            name = currentLayer.name,
                            id = currentLayer.id,
                            title = currentLayer.description,
                            isLayerVisible = isLayerVisible,
                            isLayerSearchable = isLayerSearchable(
                                currentLayer.id,
                                currentLayer.isVisible
                            ),
                            childItems = subTypeChildrenMap.values.toList(),
                            itemIndex = index++
                        )

                    currentLayer.isVisible = isLayerVisible
                }

                currentLayer is FeatureLayer -> {
                    //has Subtypes
                    val subTypeChildrenMap = mutableMapOf<String, MapLayerSelectionModel>()

                    // Filled by fetchSubtypesAndAssetTypes and read only afterwards, when the
                    // display filter is built.
                    val hiddenSubtypes = mutableMapOf<Any, List<Any>>()

                    // Subtypes and asset types take the indices first; the parent entry below
                    // takes the next one.
                    index = fetchSubtypesAndAssetTypes(
                        currentLayer,
                        index,
                        subTypeChildrenMap,
                        hiddenSubtypes
                    )

                    // Add Group Layer
                    layers[currentLayer.id] =
                        MapLayerSelectionModel(
                            name = currentLayer.name,
                            id = currentLayer.id,
                            title = currentLayer.description,
                            isLayerVisible = isLayerVisible,
                            isLayerSearchable = isLayerSearchable(
                                currentLayer.id,
                                currentLayer.isVisible
                            ),
                            childItems = subTypeChildrenMap.values.toList(),
                            itemIndex = index++
                        )

                    // Must run after the fetch above, because it reads the hiddenSubtypes that the
                    // fetch fills in.
                    buildDisplayFilterExpressionForFeatureLayer(currentLayer, hiddenSubtypes)

                    currentLayer.isVisible = isLayerVisible
                }
            }
        }
        // The next free index, which a caller uses for its parent entry or for later siblings.
        return index
    }
}
