/*
 * Holds the editing state for one domain item and writes captured positions into its geometry
 * attributes. captureGPS reads the latest device location, checks it against the tolerances tied
 * to a column name, and passes it to setGeometry. setGeometry adapts the position to the geometry
 * type the item's form expects and writes it through updateField into the position and geometry
 * attributes. getGeometry reads the stored position back as JSON. All state sits in one
 * MutableStateFlow, which only this class writes and which the UI sees read-only.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.toJsonString
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.unity.api.model.GeometryTypeShortCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val mapRepository: MapRepository,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Changed only through update/copy here or through updateField, so observers always receive a
     * whole new state object.
     */
    private val _domainItemUiState: MutableStateFlow<DomainItemUiState> =
        MutableStateFlow(DomainItemUiState.initialState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * A null position still reaches every matching column, so passing null writes null into those
     * attributes. A polygon passed in for a form whose geometry type is PNT is stored as its
     * center point.
     */
    internal suspend fun setGeometry(position: PositionMetaData?) {
        val domainItemAttributeBeans: List<AttributeUiState>? =
            domainItemUiState.value.attributes.domainItemAttributes?.values?.filter { column ->
                (column.fieldType == FieldType.FieldTypeGeometry || column.fieldType == FieldType.FieldTypePositionMetaData)
            }
        var positionValue = position
        // Stays PNT when there is no type id, the type or form is not in the cache, or the form
        // gives no geometry type.
        var geometryTypeId = GeometryTypeShortCode.PNT.code
        val domainItemTypeId = domainItemUiState.value.domainItemTypeId
        if (domainItemTypeId != null) {
            val domainItemTypeDefinition: DomainItemType? = configCache.domainItemTypeCache
                .get(domainItemTypeId)
            val formDefinitionId = domainItemTypeDefinition?.formdefinition
            if (formDefinitionId != null) {
                val formComponentColumnDefinitions: FormDefinition? =
                    configCache.formDefinitionsCache
                        .get(formDefinitionId)
                geometryTypeId =
                    formComponentColumnDefinitions?.geometryType ?: GeometryTypeShortCode.PNT.code
            }
        }
        val mapGeometry = position?.toMapGeometry()
        // A form that expects a point stores the center of any non-point geometry
        if (mapGeometry != null && mapGeometry.geometry.type != Geometry.Type.Point
            && geometryTypeId == GeometryTypeShortCode.PNT.code
        ) {
            val centerOfGeometry = mapRepository.mapHelperInterface.getCenterForGeometry(mapGeometry)
            val mapGeometryCenter = MapGeometry.create(centerOfGeometry, mapGeometry.spatialReference)
            // If MapGeometry.create yields null, positionValue becomes null and the columns are
            // written as empty.
            positionValue = mapGeometryCenter?.toPositionMetaDataOfPointType()
        }
        domainItemAttributeBeans?.filter { column ->
            (column.fieldType == FieldType.FieldTypePositionMetaData
                    || column.fieldType == FieldType.FieldTypeGeometry)
        }?.forEach { column ->
            when (column.fieldType) {
                FieldType.FieldTypePositionMetaData -> {
                    // The position column receives the PositionMetaData object itself.
                    updateField(column.columnName, positionValue)
                }

                FieldType.FieldTypeGeometry -> {
                    // The geometry column gets the same position as JSON text, so both columns
                    // describe one location.
                    updateField(column.columnName, positionValue?.toMapGeometry()?.formatJsonGeometry())
                }

                else -> {}
            }
        }
    }

    /**
     * columnName only selects which tilt and accuracy limits apply; setGeometry then fills every
     * position and geometry column.
     */
    fun captureGPS(columnName: String) {
        viewModelScope.launch {
            val location =  locationManager.getLatestLocation()
            info("Latest location captured: ${location?.toJsonString()}")
            if (location == null) {
                _domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            message = SharedRes.strings.er_no_location,
                            type = SnackbarType.ERROR
                        )
                    )
                }
                // With no location, only the error snackbar changes and no attribute is written.
                return@launch
            }
            val (tilt, accuracy) = getTolerancesFromColumnName(columnName)
            if (tilt != null || accuracy != null) {
                // The lambda handed to updateToleranceAttributeUiState starts its own coroutine to
                // store this same location, so an out-of-tolerance fix can still be saved if that
                // lambda is called later.
                val isWithinTolerance = verifyTolerances(location, tilt, accuracy) { forceAllowed, message ->
                    updateToleranceAttributeUiState(forceAllowed, message) {
                        viewModelScope.launch {
                            setGeometry(location)
                        }
                    }
                }
                // Out of tolerance, nothing is stored here; only the lambda above can store it.
                if(!isWithinTolerance)
                    return@launch
            }
            setGeometry(location)
        }
    }

    /**
     * Returns the value of the first PositionMetaData attribute as JSON. It returns null if there
     * is no such column or if its value is not a PositionMetaData.
     */
    fun getGeometry(): String? {
        val geometry =
            domainItemUiState.value.attributes.domainItemAttributes?.values?.filter { column ->
                (column.fieldType == FieldType.FieldTypeGeometry
                        || column.fieldType == FieldType.FieldTypePositionMetaData)
            }?.firstOrNull {
                it.fieldType == FieldType.FieldTypePositionMetaData
            }?.value as? PositionMetaData
        return geometry?.toJsonString()
    }
}
