/*
 * Builds up a drawn geometry from incoming positions and also prepares a feature-identify helper
 * for the map screen. compareAndAppendGeometry rejects a position whose last point repeats a
 * stored one. Otherwise it adds the position to drawingGeometryWithMetadata, which is created on
 * the first accepted point. Each call then refreshes the add-location button and can show an
 * accuracy snackbar. collectGeometryAndExit stamps the final formatted geometry onto that
 * accumulated metadata and hands it to the caller. getUpdatedIdentifyFeaturesHelper fills one
 * reused helper from identifyQueryResults and the domain lists held in uiState.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.getDisplayTextForGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel : ViewModel() {
    /**
     * The class reads and writes holders inside the current state value, such as
     * enableAddLocation, rather than emitting a new state.
     */
    val uiState: StateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())

    /**
     * This is set to true after every compareAndAppendGeometry call, even when the point was
     * rejected as a duplicate.
     */
    private var mapModified = mutableStateOf(false)

    /**
     * This picks the units for the accuracy values and geometry text in the snackbar, and defaults
     * to metric.
     */
    private var useMetricUnits = mutableStateOf(true)

    private var identifyFeaturesHelper = IdentifyFeaturesHelper()

    /**
     * This stays null until the first accepted point, then accumulates every later point.
     */
    private var drawingGeometryWithMetadata: PositionMetaData? = null

    internal suspend fun shouldShowHierarchy(featureId: String, description: String): Boolean {
            // The relationship lookup runs on the IO dispatcher, and the lambda resolves layer
            // info for whatever key the helper supplies.
            return withContext(Dispatchers.IO) {
                mapRepository.mapHelperInterface.hasRelatedFeatures(featureId, description) {
                    mapRepository.getMapLayerInfo(it)
                }
            }
    }

    /**
     * Gets the FieldType by passing the corresponding attribute type.
     */
    private fun getFieldType(value: Any?): FieldType {
        // Float maps to the Double type and Long to the Integer type, while null or any unlisted
        // type falls back to String; for example, 3L gives FieldTypeInteger.
        return when (value) {
            is String -> FieldType.FieldTypeString
            is Int -> FieldType.FieldTypeInteger
            is Boolean -> FieldType.FieldTypeBoolean
            is Double -> FieldType.FieldTypeDouble
            is Float -> FieldType.FieldTypeDouble
            is Long -> FieldType.FieldTypeInteger
            is Instant -> FieldType.FieldTypeDate
            else -> FieldType.FieldTypeString
        }

    }

    /**
     * Add new point to existing geometry and keep record
     *
     * @param currentPositionMetaData - current co-ordinate value for input
     * @return - true if point location has been added
     */
    fun compareAndAppendGeometry(
        currentPositionMetaData: PositionMetaData,
        showSnackBar: Boolean,
        collectedGeometry: MapGeometry?
    ): Boolean {
        var pointToBeAdded = true

        // Only the last point of the incoming data is checked against the stored points.
        val addedPoint = currentPositionMetaData.data.lastOrNull()
        val
                currentPoints = drawingGeometryWithMetadata?.data
        if (currentPoints != null) {
            // A match on any existing point blocks the add.
            currentPoints.forEach {
                // The match uses exact equality on x and y, so (10.0, 5.0) against a stored (10.0,
                // 5.0) blocks the add; the loop keeps scanning after a match.
                if (addedPoint?.x == it.x && addedPoint.y == it.y) {
                    info("point already exists in drawingGeometryWithMetadata, not adding it again")
                    pointToBeAdded = false
                }
            }
        }

        if (pointToBeAdded) {
            // For non-Point collection, the original geometry and its data seed the new record, so
            // new points extend it; Point collection starts empty.
            if (drawingGeometryWithMetadata == null) {
                val positionMetadataToBeAdded = PositionMetaData()
                uiState.value.originalMetaData?.let {
                    if (it.geometry != null && uiState.value.collectGeometryType != Geometry.Type.Point) {
                        positionMetadataToBeAdded.geometry = it.geometry
                        positionMetadataToBeAdded.data = it.data ?: ArrayList()
                    }
                }
                drawingGeometryWithMetadata = positionMetadataToBeAdded
            }
            // The flag is true only when the collection type is Point.
            drawingGeometryWithMetadata?.addPoint(
                currentPositionMetaData,
                uiState.value.collectGeometryType == Geometry.Type.Point
            )
        }
        mapModified.value = true
        uiState.value.enableAddLocation.value = shouldEnableAddLocationButton()

        if(showSnackBar) {
            // drawingGeometryWithMetadata is non-null here, because a rejection needs stored
            // points and otherwise the record was just created.
            val hAccuracy = drawingGeometryWithMetadata?.getDisplayValue(
                PositionMetaData.Field.horizontalAccuracy,
                useMetricUnits.value
            )
            val vAccuracy = drawingGeometryWithMetadata?.getDisplayValue(
                PositionMetaData.Field.verticalAccuracy,
                useMetricUnits.value
            )
            val message = text(
                SharedRes.strings.point_accuracy_info,
                hAccuracy.toString(),
                vAccuracy.toString(),
                "0"
            )

            // Get geometry information if available
            val geometryInfo: String? = if (collectedGeometry != null && !collectedGeometry.geometry.isEmpty()) {
                // Geometry text is built only for a non-null, non-empty collected geometry, and is
                // appended after a newline only for non-Point types.
                getDisplayTextForGeometry(collectedGeometry, useMetricUnits.value)
            } else {
                null
            }

            // Combine message with geometry information if available
            val finalMessage = if (!geometryInfo.isNullOrEmpty() && uiState.value.collectGeometryType != Geometry.Type.Point) {
                "$message\n$geometryInfo"
            } else {
                message
            }

            // Show snackbar with geometry information included
            onMapEvent(
                MapEvent.ShowCustomSnackBar(
                    finalMessage,
                    snackbarOffset = 105.dp,
                    onSnackBarDismiss = null
                )
            )
        }

        // This is false only when the incoming last point duplicated a stored point.
        return pointToBeAdded
    }

    /**
     * Update collected geometry
     *
     * @param geometry - the geometry value
     */

    fun collectGeometryAndExit(
        geometry: MapGeometry?,
        onSave: (PositionMetaData?) -> Unit
    ) {
        // If no point was ever accepted, the callback receives null; otherwise the stored geometry
        // is replaced by the formatted one, or by null when geometry is null.
        if (drawingGeometryWithMetadata != null) {
            drawingGeometryWithMetadata!!.geometry = geometry?.formatJsonGeometry()
            onSave(drawingGeometryWithMetadata)
        } else {
            info("MapViewModel - collectGeometryAndExit - No geometry to collect")
            onSave(null)
        }
    }

    fun getUpdatedIdentifyFeaturesHelper(featureType: FeatureTypeData? = null): IdentifyFeaturesHelper {
        // When a type is given, the results are narrowed to it, falling back to all results if
        // that lookup returns null.
        val features = if (featureType != null) {
            getFeatureItemsForType(
                featureType.type,
                identifyQueryResults )?: identifyQueryResults
        } else {
            identifyQueryResults
        }
        // Set identify query results
        identifyFeaturesHelper.setIdentifyQueryResults(features)

        // Set domain items and child domain items
        identifyFeaturesHelper.setDomainItems(uiState.value.filteredDomainItemList.value)
        identifyFeaturesHelper.setChildDomainItems(uiState.value.childDomainItems.value)

        return identifyFeaturesHelper
    }


    /**
     * The default does nothing, and subclasses can override it.
     */
    open suspend fun registerCompassEventListener(register: Boolean) {}

    internal var identifyQueryResults: Map<String, List<FeatureItem>>? = null

}
