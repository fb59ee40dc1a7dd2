/*
 * MapViewModel keeps the map screen's state in a CommonMapUiState flow, alongside button-state
 * flows, a shared flow for actions on selected features, and one reused IdentifyFeaturesHelper.
 * During geometry collection, compareAndAppendGeometry adds each new position to
 * drawingGeometryWithMetadata, flags the map as modified and can show an accuracy snackbar.
 * collectGeometryAndExit then writes the geometry JSON onto that metadata and passes it to onSave.
 * Domain-item filtering runs on the Default dispatcher and publishes its result only when it
 * differs from the current list, while hierarchy checks run on the IO dispatcher.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.getDisplayTextForGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Instant
import moe.tlaster.precompose.viewmodel.ViewModel
import kotlin.jvm.internal.Ref

open class MapViewModel(
    private val mapRepository: MapRepository,
    private val filterConfigHelper: FilterConfigHelperInterface
) : ViewModel() {

    /**
     * Most methods change fields inside the current state object rather than replacing it, so
     * StateFlow does not emit for those changes; UI updates come through the Compose MutableState
     * fields it holds.
     */
    internal val _uiState = MutableStateFlow(CommonMapUiState())
    private val uiState: StateFlow<CommonMapUiState> = _uiState

    /**
     * Set to true on every compareAndAppendGeometry call, including calls whose point is rejected
     * as a duplicate.
     */
    private var mapModified: MutableState<Boolean> = mutableStateOf(false)

    //IdentifyFeatures UI State

    internal var identifyQueryResults: Map<String, List<FeatureItem>>? = null
    /**
     * Flipped by updateIdentifyButtonUiState rather than set, so each call inverts it.
     */
    internal val _identifyButtonState = MutableStateFlow(false)
    private val _advancedLocateButtonState = MutableStateFlow(false)
    /**
     * Read once at construction; later configuration changes do not reach the accuracy and
     * geometry texts.
     */
    private var useMetricUnits = mutableStateOf(!ConfigurationProvider.useImperial())

    //Perform actions on selected features button from featuretype children
    private var _performActionOnSelectedFeatures = MutableSharedFlow<Pair<String, List<FeatureItem>>>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE
    )

    /**
     * One instance is reused; getUpdatedIdentifyFeaturesHelper refreshes its data and returns this
     * same object.
     */
    private var identifyFeaturesHelper = IdentifyFeaturesHelper()

    /**
     * The domain item is fetched first, then checkHierarchyVisibility writes its answer into the
     * BooleanRef on IO; if it never writes, the ref's default false is returned.
     */
    private suspend fun shouldShowHierarchy(domainItemId: Long): Boolean {
        var shouldShowHierarchy = Ref.BooleanRef()
        val domainItem = mapRepository.getDomainItemData(domainItemId)
        withContext(Dispatchers.IO) {
            checkHierarchyVisibility(domainItem, this@MapViewModel, shouldShowHierarchy)
        }
        return shouldShowHierarchy.element
    }

    // Checks on the IO dispatcher whether the feature has related features.
    internal suspend fun shouldShowHierarchy(featureId: String, description: String): Boolean = withContext(Dispatchers.IO) {
        // The lambda lets hasRelatedFeatures look up map layer info for whatever id it passes.
        return@withContext getMapRepository().mapHelperInterface.hasRelatedFeatures(
            featureId,
            description
        ) {
            getMapRepository().getMapLayerInfo(it)
        }
    }

    /**
     * Long and Int both map to integer, Float and Double both map to double, and null or any other
     * type falls back to string; for example 3L gives FieldTypeInteger.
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
            else -> FieldType.FieldTypeString // Default fallback
        }
    }

    /**
     * Only the last point of the incoming metadata is checked, against every stored point, by
     * exact x and y equality; existing (10,20) and incoming (10,20) returns false and adds
     * nothing, though the snackbar still shows. Empty incoming data gives a null point, which is
     * always appended.
     */
    fun compareAndAppendGeometry(currentPositionMetaData: PositionMetaData, showSnackBar: Boolean, collectedGeometry: MapGeometry?): Boolean {
        var pointToBeAdded = false;
        pointToBeAdded = true
        val addedPoint = currentPositionMetaData.data.lastOrNull()
        uiState.value.drawingGeometryWithMetadata?.data?.forEach {
            if (addedPoint != null && addedPoint.x == it.x && addedPoint.y == it.y) {
                info("point already exists in drawingGeometryWithMetadata, not adding it again")
                pointToBeAdded = false
            }
        }
        if (pointToBeAdded) {
            // Creates the container on the first accepted point so addPoint has a target.
            uiState.value.drawingGeometryWithMetadata = uiState.value.drawingGeometryWithMetadata ?: PositionMetaData()
            uiState.value.drawingGeometryWithMetadata?.addPoint(
                currentPositionMetaData,
                isPointType = (uiState.value.collectGeometryType == Geometry.Type.Point)
            )
        }
        mapModified.value = true
        // Recomputed after every call, whether or not the point was added.
        uiState.value.enableAddLocation.value = shouldEnableAddLocationButton()
        if (showSnackBar) {
            val hAccuracy =
                uiState.value.drawingGeometryWithMetadata?.getDisplayValue(PositionMetaData.Field.horizontalAccuracy, useMetricUnits.value)
            val vAccuracy =
                uiState.value.drawingGeometryWithMetadata?.getDisplayValue(PositionMetaData.Field.verticalAccuracy, useMetricUnits.value)

            val pointAccuracyText = text(
                SharedRes.strings.point_accuracy_info, hAccuracy.toString(), vAccuracy.toString(), "0"
            )
            // Stays null when no geometry was collected or the collected geometry is empty.
            val pointGeometryText = collectedGeometry?.run {
                geometry.takeUnless { it.isEmpty() }?.let {
                    getDisplayTextForGeometry(this, useMetricUnits.value)
                }
            }
            // Point collection shows accuracy alone; other types add the geometry text on a second
            // line.
            val toastText = if (pointGeometryText.isNullOrEmpty() || (uiState.value.collectGeometryType == Geometry.Type.Point)) {
                pointAccuracyText
            } else {
                "$pointAccuracyText\n$pointGeometryText"
            }
            onMapEvent(
                MapEvent.ShowCustomSnackBar(
                    toastText, 105.dp, null
                )
            )
        }
        return pointToBeAdded
    }

    fun collectGeometryAndExit(
        geometry: MapGeometry?,
        onSave: (PositionMetaData?) -> Unit
    ) {
        // The supplied geometry replaces the stored one even when it is null; onSave is called
        // exactly once, with null if nothing was drawn.
        if (uiState.value.drawingGeometryWithMetadata != null) {
            uiState.value.drawingGeometryWithMetadata!!.geometry = geometry?.formatJsonGeometry()
            onSave(uiState.value.drawingGeometryWithMetadata)
        } else {
            info("MapViewModel - collectGeometryAndExit - No geometry to collect")
            onSave(null)
        }
    }

    /**
     * If the type lookup returns null, the full results are kept. The current filtered and child
     * domain items are pushed into the shared helper, so earlier holders of it also see the new
     * data.
     */
    fun getUpdatedIdentifyFeaturesHelper(featureType: FeatureTypeData? = null): IdentifyFeaturesHelper {
        var queryResults: Map<String, List<FeatureItem>>? = identifyQueryResults

        if (featureType != null) {
            val filteredQueryResults =
                getFeatureItemsForType(featureType.type, identifyQueryResults)
            if (filteredQueryResults != null) {
                queryResults = filteredQueryResults
            }
        }
        identifyFeaturesHelper.setIdentifyQueryResults(queryResults)
        identifyFeaturesHelper.setDomainItems(uiState.value.filteredDomainItemList.value)
        identifyFeaturesHelper.setChildDomainItems(uiState.value.childDomainItems.value)
        return identifyFeaturesHelper
    }

    /**
     * Does nothing here; subclasses override it to handle compass events.
     */
    open suspend fun registerCompassEventListener(register: Boolean) {

    }

    /**
     * The option map and original list are read before switching to Default. A null result leaves
     * the state untouched, and an equal list skips the costly updateDomainItemsInMap.
     */
    suspend fun filterDomainItemsList() {
        val classificationFilterOptionsStateMap =
            filterConfigHelper.classificationFilterOptionsStateMap
        val originalList = _uiState.value.originalDomainItemList.value
        val filteredList = withContext(Dispatchers.Default) {
            filterDomainItemsResult(
                items = originalList,
                mapViewModel = this@MapViewModel,
                classificationFilterOptionsStateMap = classificationFilterOptionsStateMap
            )
        }
        filteredList?.let {
            if (filteredList != _uiState.value.filteredDomainItemList.value) {
                _uiState.value.filteredDomainItemList.value = filteredList
                updateDomainItemsInMap()
            }
        }
    }

    /**
     * Returns false when the form has no layer id, when no selection has that layer, or when the
     * first matching selection is hidden.
     */
    internal fun DomainItemListItem.belongsToVisibleMapLayer(
        mapLayerSelectionModels: List<MapLayerSelectionModel>
    ): Boolean {
        val layerId = formDefinition.maplayer_id ?: return false
        // Visible only if a matching layer selection exists and is visible
        return mapLayerSelectionModels.firstOrNull { it.layerId == layerId }?.isVisible == true
    }

    fun updateIdentifyButtonUiState() {
        _identifyButtonState.value = !_identifyButtonState.value
    }

    /**
     * With no replay, collectors that subscribe later miss this pair; the unbounded extra buffer
     * keeps emit from suspending.
     */
    suspend fun updatePerformActionOnSelectedFeatures(classificationId: String, featureItems: List<FeatureItem>) {
        _performActionOnSelectedFeatures.emit(Pair(classificationId, featureItems))
    }

    /**
     * Set directly, unlike the identify button, which is toggled.
     */
    fun updateAdvancedLocateButtonUiState(enabled: Boolean) {
        _advancedLocateButtonState.value = enabled
    }
}
