/*
 * Writes a supplied or freshly captured position into a domain item's geometry-bearing attributes,
 * and reads it back as JSON. captureGPS launches a coroutine that fetches the latest location and
 * shows an error snackbar when there is none. It then checks any tolerances tied to the column and
 * hands the position to setGeometry. setGeometry uses the config cache to find the item's form
 * definition and so decides whether a non-point geometry must be reduced to its center. It then
 * writes the result into each position-metadata and geometry attribute. State is read from
 * domainItemUiState and changed through _domainItemUiState.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.toJsonString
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
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val mapRepository: MapRepository,
    private val _domainItemUiState: MutableStateFlow<DomainItemUiState>,
    private val domainItemUiState: StateFlow<DomainItemUiState>
): ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * A null position writes null into every matching field, because both updatedPosition and its
     * converted geometry stay null.
     */
    internal suspend fun setGeometry(position: PositionMetaData?) {
        val geometryAttribute =
            domainItemUiState.value.attributes.domainItemAttributes?.filter { it.value.fieldType == FieldType.FieldTypeGeometry || it.value.fieldType == FieldType.FieldTypePositionMetaData }
                ?.values
                ?.toList()
        // With no type id, type or form definition, the geometry type falls back to PNT, so such
        // items are treated as point forms.
        val domainItemType = domainItemUiState.value.domainItemTypeId?.let {
            configCache.domainItemTypeCache.get(it)
        }
        val formDefinition = domainItemType?.formdefinition?.let {
            configCache.formDefinitionsCache.get(it)
        }
        val formDefinitionGeometryType = formDefinition?.geometryType
            ?: GeometryTypeShortCode.PNT.code

        var updatedPosition = position

        // For example, a polygon position on a PNT form (or one with no form definition) is stored
        // as its center point, while a line on a line form is stored unchanged.
        val positionToMapGeometry = position?.toMapGeometry()
        // A point form gets the center of a non-point geometry
        if (positionToMapGeometry != null && positionToMapGeometry.geometry.type != Geometry.Type.Point
            && formDefinitionGeometryType == GeometryTypeShortCode.PNT.code){
            val geometry = mapRepository.getMapHelperInterface()
                .getCenterForGeometry(positionToMapGeometry)
            val updateMapGeo = MapGeometry.create(geometry, positionToMapGeometry.spatialReference)
            // If MapGeometry.create yields null, updatedPosition becomes null and the fields are
            // cleared rather than keeping the non-point shape.
            updatedPosition = updateMapGeo?.toPositionMetaDataOfPointType()
        }

        geometryAttribute
            ?.filter { it.fieldType == FieldType.FieldTypePositionMetaData || it.fieldType == FieldType.FieldTypeGeometry }
            ?.forEach {
                when (it.fieldType) {
                    FieldType.FieldTypePositionMetaData -> {
                        // Handle FieldType.FieldTypePositionMetaData
                        updateField(it.columnName, updatedPosition)
                    }
                    // Geometry columns hold a formatted JSON string, while position-metadata
                    // columns hold the PositionMetaData object itself.
                    FieldType.FieldTypeGeometry -> {
                        // Handle FieldType.FieldTypeGeometry
                        updateField(it.columnName,
                            updatedPosition?.toMapGeometry()?.formatJsonGeometry()
                        )
                    }
                    else -> {}
                }
            }
    }

    /**
     * Returns the JSON string of the first position metadata field's value, or null if there is none.
     */
    fun getGeometry(): String?{
        val geometryAttribute =
            domainItemUiState.value.attributes.domainItemAttributes?.filter { it.value.fieldType == FieldType.FieldTypeGeometry || it.value.fieldType == FieldType.FieldTypePositionMetaData }
                ?.values
                ?.toList()
        // Only position-metadata fields count here, and the first one found wins; a value that is
        // not a PositionMetaData also yields null.
        val geometryField = geometryAttribute?.find{ attribute -> attribute.fieldType == FieldType.FieldTypePositionMetaData} ?: return null
        return (geometryField.value as? PositionMetaData)?.let { toJsonString(it) }
    }

    /**
     * Captures the latest location and stores it in the geometry fields.
     **/
    fun captureGPS(columnName: String){
        viewModelScope.launch{
            val position = locationManager.getLatestLocation()
            info("Latest location captured: ${position?.let { toJsonString(it)}}")
            // With no location, only the snackbar state changes and the geometry fields keep their
            // old values.
            if (position == null){
                // Setup snackbar for position unavailable
                _domainItemUiState.update { currentValues ->
                    currentValues.copy(
                        snackbarState =
                        SnackbarState(
                            false,
                            SharedRes.strings.er_no_location,
                            null,
                            SnackbarType.ERROR,
                            false,
                            0
                        )
                    )
                }
                return@launch
            }
            val (tiltTolerance, accuracyTolerance) = getTolerancesFromColumnName(columnName)
            // When neither tolerance is set, the checks are skipped and the position is written
            // directly below.
            if(tiltTolerance != null || accuracyTolerance != null) {
                // The callback path writes the position through its own coroutine, separate from
                // the direct write at the end.
                val shouldProceedWithGPS = verifyTolerances(position, tiltTolerance, accuracyTolerance){ allowSaveAnnotation, toleranceAttribute ->
                    updateToleranceAttributeUiState(allowSaveAnnotation, toleranceAttribute) {
                        viewModelScope.launch {
                            setGeometry(position)
                        }
                    }
                }
                // On a false result nothing is written here; the position reaches the fields only
                // if the callback path writes it.
                if(!shouldProceedWithGPS)
                {
                    return@launch
                }
            }
            // Reached when no tolerance applies or verification returned true.
            setGeometry(position)
        }
    }
}
