/*
 * Supports map-based geometry collection and feature identification for a view model. Incoming
 * position points are checked against the drawing geometry held in the UI state, appended when
 * new, and reported in a snack bar. The collected geometry is then passed to a save callback
 * together with facility and level ids. Identify results go into one shared helper that is
 * refreshed and returned on request. Hierarchy checks and domain item creation run in coroutines
 * that delegate to the map repository and the GIS feature event handler. All lateinit fields must
 * be assigned before any method reads them, or the access throws.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.getDisplayTextForGeometry
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

@OptIn(ExperimentalTime::class)
open class MapViewModel : ViewModel() {
    private lateinit var mapRepository: MapRepository
    private lateinit var createDomainItemHelper: CreateDomainItemHelperInterface
    private lateinit var dialogDelegate: DomainItemDialogDelegate
    /**
     * createDomainItemWithFeaturesAction reads _uiState, while the other methods read and mutate
     * uiState.
     */
    internal lateinit var _uiState: MutableStateFlow<CommonMapUiState>
    private lateinit var uiState: StateFlow<CommonMapUiState>
    private lateinit var mapModified: MutableState<Boolean>
    /**
     * Stays null until assigned; getUpdatedIdentifyFeaturesHelper then passes null on to the
     * helper.
     */
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null
    private lateinit var useMetricUnits: MutableState<Boolean>
    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    internal lateinit var gisFeatureEventHandler: GisFeatureEventHandler

    /**
     * The base implementation does nothing; subclasses can override it.
     */
    open suspend fun registerCompassEventListener(register: Boolean) {}

    /**
     * Maps a runtime value to a field type: Float widens to FieldTypeDouble, Long to
     * FieldTypeInteger, Instant to FieldTypeDate, and null or any other type falls back to
     * FieldTypeString.
     */
    private fun getFieldType(value: Any?): FieldType {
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
     * This method compares current PositionMetaData with the currently
     * collected points and appends the new point if it is different.
     *
     * @param currentPositionMetaData position metadata whose last point is to be appended.
     * @param showSnackBar determines whether to show a snack bar.
     * @param collectedGeometry geometry collected so far, used for the snack bar text.
     * @return true if the point was added else false
     */
    fun compareAndAppendGeometry(
        currentPositionMetaData: PositionMetaData,
        showSnackBar: Boolean,
        collectedGeometry: MapGeometry?
    ): Boolean {
        var pointToBeAdded = false

        pointToBeAdded = true
        // The incoming metadata's last point is the candidate; if its data is empty, this is null.
        val addedPoint = currentPositionMetaData.data.lastOrNull() as PositionMetadataInstance?
        uiState.value.drawingGeometryWithMetadata?.data?.forEach {
            val point = it as PositionMetadataInstance
            if (addedPoint?.x == point.x && addedPoint?.y == point.y) {
                info("point already exists in drawingGeometryWithMetadata, not adding it again")
                pointToBeAdded = false
                // This only ends the current lambda call, so iteration continues. The flag still
                // stays false, because nothing in the loop sets it back to true.
                return@forEach
            }
        } ?: run {
            pointToBeAdded = true
        }

        if (pointToBeAdded) {
            // Creates the drawing metadata on the first accepted point, so addPoint always has a
            // target.
            uiState.value.drawingGeometryWithMetadata = (uiState.value.drawingGeometryWithMetadata ?: PositionMetaData())
            // The second argument is true only when the collect type is Point.
            uiState.value.drawingGeometryWithMetadata?.addPoint(
                currentPositionMetaData, uiState.value.collectGeometryType == Geometry.Type.Point
            )
        }

        // The map is marked modified and the button state is recomputed even when the point was a
        // duplicate.
        mapModified.value = true
        uiState.value.enableAddLocation.value = shouldEnableAddLocationButton()
        if (showSnackBar) {
            val hAccuracy =
                uiState.value.drawingGeometryWithMetadata?.getDisplayValue(
                    PositionMetaData.Field.horizontalAccuracy, useMetricUnits.value
                )
            val vAccuracy =
                uiState.value.drawingGeometryWithMetadata?.getDisplayValue(
                    PositionMetaData.Field.verticalAccuracy, useMetricUnits.value
                )

            // Fills the accuracy template with the horizontal and vertical display values, in the
            // unit system chosen by useMetricUnits, plus a literal zero as the third argument.
            val pointAccuracyInfo =
                text(
                    SharedRes.strings.point_accuracy_info, hAccuracy.toString(), vAccuracy.toString(), 0.toString()
                )
            // Geometry text is built only for a non-null, non-empty collected geometry.
            val geometryDisplayText = if (collectedGeometry != null && !collectedGeometry.geometry.isEmpty()) {
                getDisplayTextForGeometry(collectedGeometry, useMetricUnits.value)
            } else null
            val snackbarMessage =
                if (!geometryDisplayText.isNullOrEmpty() && uiState.value.collectGeometryType != Geometry.Type.Point) {
                    "$pointAccuracyInfo\n$geometryDisplayText"
                } else {
                    pointAccuracyInfo
                }

            onMapEvent(MapEvent.ShowCustomSnackBar(snackbarMessage, 105.dp))
        }
        // Reports whether the point was appended, not whether a snack bar was shown.
        return pointToBeAdded
    }

    /**
     * This method sets the geometry on uiState.value.drawingGeometryWithMetadata
     * and passes it with the facility and level to onSave, or passes null when
     * there is no geometry to collect.
     * @param geometry collected geometry
     * @param facilityId id of the facility
     * @param levelId id of the level
     * @param onSave receives the collected result
     */
    fun collectGeometryAndExit(
        geometry: MapGeometry?,
        facilityId: String?,
        levelId: String?,
        onSave: (GeometryResult?) -> Unit
    ) {
        if (uiState.value.drawingGeometryWithMetadata != null) {
            // Stores the formatted JSON of the geometry; a null geometry passes null here.
            uiState.value.drawingGeometryWithMetadata!!.setGeometry(geometry?.formatJsonGeometry())
            info("MapViewModel - collectGeometryAndExit - facility - $facilityId, level - $levelId")
            onSave(
                GeometryResult(
                    uiState.value.drawingGeometryWithMetadata, facilityId, levelId
                )
            )
        } else {
            info("MapViewModel - collectGeometryAndExit - No geometry to collect")
            // onSave is called exactly once on either path, so callers can always treat it as the
            // exit signal.
            onSave(null)
        }
    }

    /**
     * Updates helper with the latest identify features query results.
     */
    fun getUpdatedIdentifyFeaturesHelper(featureType: FeatureTypeData? = null): IdentifyFeaturesHelper {
        val features = if (featureType != null) {
            // Filters the results to the requested type. If the filter yields null, the unfiltered
            // results are used instead.
            getFeatureItemsForType(featureType.type, identifyQueryResults) ?: identifyQueryResults
        } else {
            identifyQueryResults
        }

        // Mutates and returns the same helper instance every time, so earlier holders of it also
        // see the new results and domain item lists.
        identifyFeaturesHelper.apply {
            identifyQueryResults = features
            domainItems = uiState.value.filteredDomainItemList.value
            childDomainItems = uiState.value.childDomainItems.value
        }
        return identifyFeaturesHelper
    }

    private suspend fun shouldShowHierarchy(domainItemId: Long): Boolean {
        var showHierarchy = false
        // The domain item is fetched on the caller's dispatcher. Its destructured id and
        // description are then checked by the internal overload, which itself switches to IO.
        val domainItem = mapRepository.getDomainItemData(domainItemId)
        withContext(Dispatchers.IO) {
            val (featureId, featureDescription) = domainItem
            showHierarchy = shouldShowHierarchy(featureId, featureDescription)
        }
        return showHierarchy
    }

    /**
     * This method checks for related feature for the given feature item through helper interface
     * @param featureId id of the feature
     * @param description description of the feature
     */
    internal suspend fun shouldShowHierarchy(featureId: String, description: String): Boolean {
        return withContext(Dispatchers.IO) {
            val mapHelperInterface = getMapRepository().getMapHelperInterface()
            // The repository lookup inside the lambda resolves layer info for each layer item id
            // that the helper asks about.
            mapHelperInterface.hasRelatedFeatures(featureId, description) { layerItemId ->
                getMapRepository().getMapLayerInfo(layerItemId)
            }
        }
    }

    /**
     * This method triggers createDomainItemWithFeaturesAction corresponding to parentDomainItemId
     * @param classificationId id of the classification
     * @param isCreateRelatedActivity whether a related activity is created
     */
    fun createDomainItemWithFeaturesAction(
        classificationId: String,
        isCreateRelatedActivity: Boolean = false
    ) {
        // Fire-and-forget: the call returns before the handler finishes. The asset model and
        // parent id are read from _uiState when the coroutine runs, not when this method is
        // called.
        viewModelScope.launch {
            gisFeatureEventHandler.createDomainItemWithFeaturesAction(
                classificationId = classificationId,
                isCreateRelatedActivity = isCreateRelatedActivity,
                dialogDelegate = getDialogDelegate(),
                createDomainItemHelper = getCreateDomainItemHelper(),
                gisAssetModel = _uiState.value.gisAssetModel,
                parentDomainItemId = _uiState.value.parentDomainItemId
            )
        }
    }
}
