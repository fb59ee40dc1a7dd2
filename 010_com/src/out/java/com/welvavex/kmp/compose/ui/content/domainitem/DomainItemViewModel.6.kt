package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.toJsonString
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.getJson
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.GeometryTypeShortCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The collaborators here are lateinit and are never assigned in this class, so they must be set
 * before any method that uses them runs; reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class DomainItemViewModel : ViewModel(), DbClient, SyncProgressListenerInterface {

    // region injections ---------------------------------------------------------------------------------------------
    private lateinit var syncManager: SyncInterface
    private lateinit var configCache: ConfigCacheInterface

    private lateinit var mapRepository: MapRepository
    // endregion injections ------------------------------------------------------------------------------------------

    // region admin injections ---------------------------------------------------------------------------------------
    // Dialog delegate for showing dialogs such as network errors
    private lateinit var dialogDelegate: DomainItemDialogDelegate
    // endregion admin injections

    // region properties ---------------------------------------------------------------------------------------------
    var domainItemId: Long = 0

    private val _domainItemUiState = MutableStateFlow(
        DomainItemUiState(attributes = AttributesUiState(isLoading = true), originalTimestamp = Clock.System.now().toEpochMilliseconds())
    )
    internal val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState
    private val _enableSaveButtonState = MutableStateFlow(false)
    private val _showFeatureDetailEditScreen = MutableStateFlow(false)
    private var uniqueKeyForFeatureEditScreen: String? = null

    private var domainItemData: DomainItemData? = null
    private val _showStandAloneAttachmentsScreen = MutableStateFlow<Pair<Boolean, List<AttachmentListDisplayItem>?>>(false to null)
    // endregion properties ------------------------------------------------------------------------------------------

    /**
     * Handles the result of a save GIS data operation.
     *
     * This function processes the result of a save GIS data operation and
     * displays appropriate feedback to the user:
     * - For success: Shows a success snackbar message
     * - For network errors: Shows a network error dialog
     * - For license exceptions: Shows an error snackbar with the error message
     * - For other errors: Shows a generic error snackbar
     *
     * @param result The [UnitResult] from the save GIS data operation
     */
    fun handleSaveGisDataResult(result: UnitResult) {

        // Error codes are matched as exact strings. Any other code, including null, gets the
        // generic failure message.
        if (!result.ok) {
            // Handle specific error types based on error code
            when (result.errorCode) {
                // Network-related errors
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" ->
                    dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_save_gis_data_body )

                // license exception
                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> showSnackBarMessage( text(SharedRes.strings.failed_to_save_gis_data_license_exception)+ ":" + result.errorMessage, type = SnackbarType.ERROR)

                // Generic save failure
                else  -> showSnackBarMessage(text(SharedRes.strings.failed_to_save_gis_data), type = SnackbarType.ERROR)

            }

        } else { // operation was successful show generic snack bar saying changes saved successfully
            showSnackBarMessage(
                message = text(SharedRes.strings.changes_saved_successfully),
                type = SnackbarType.SUCCESS
            )
        }
    }

    fun showOrHideEditScreen(show: Boolean = true){
        // A new key is taken from the current instant each time the screen is shown, so every
        // opening gets a distinct key. Hiding the screen keeps the previous key.
        if (show) uniqueKeyForFeatureEditScreen = Clock.System.now().toString()
        _showFeatureDetailEditScreen.value = show
    }

    private fun standAloneAttachmentsScreen(attributeDefinitionId: String) {
        val attachments = getFieldSpecificAttachments(attributeDefinitionId)
        // With no attachments, the screen state is left unchanged and only a log line is written.
        if(attachments.isNotEmpty()) {
            _showStandAloneAttachmentsScreen.value = true to attachments
        }else{
            info("No Attachments found for this field with attributeDefinitionId : $attributeDefinitionId")
        }
    }

    private fun getFieldSpecificAttachments(attributeDefinitionId : String): List<AttachmentListDisplayItem> {
        // A null attribute map, no attribute with this id, or null attachments all yield an empty
        // list. If ids repeat, the first match wins.
        return domainItemUiState.value.attributes.domainItemAttributes
            ?.values
            ?.find { it.attributeDefinitionId == attributeDefinitionId }
            ?.fieldSpecificAttachments
            ?: emptyList()
    }

    /**
     * Hides the standalone attachments screen and resets its state.
     *
     * It resets the state flag to indicate that the standalone attachments screen
     * should not be displayed and clears the attachments it showed.
     */
    fun hideStandAloneAttachmentsScreen(){
        _showStandAloneAttachmentsScreen.value = false to null
    }

    /**
     * Handles the selection of a form definition from the bottom sheet.
     *
     * This function is triggered when a user selects a form definition from the bottom sheet.
     * It performs the following operations:
     * 1. Finds the corresponding domain item type in the config database
     * 2. Creates a navigation model with the parent domain item ID
     * 3. Encodes the navigation model as a JSON string
     * 4. Navigates to the domain item creation screen with the appropriate parameters
     */
    fun onFormDefinitionSelected(selectedItem : BottomSheetItem, onNavigateForResult: suspend (String) -> Any?) {
        // If several domain item types share this form definition, only the first row is used. If
        // none match, nothing happens and nothing is logged.
        val domainItemType = configDatabase.domainItemTypeQueries.getDomainItemTypeByFormDefinitionId(selectedItem.id).executeAsList().firstOrNull()
        domainItemType?.let { nonNullItem ->
            val domainItemId = nonNullItem._id
            val navDomainItemModel = NavDomainItemModel(
                domainItemTypeId = domainItemId,
                parentDomianItemId = this.domainItemId
            )

            // Only failures while encoding or building the path are caught here. Navigation runs
            // later inside the launched coroutine, so its exceptions are not handled by this
            // block.
            try {
                val domainItemJsonString = getJson().encodeToString(NavDomainItemModel.serializer(), navDomainItemModel)

                // Build the navigation path with query parameters
                val path = "/domain-item"
                    // Add flag to indicate this is a creation operation
                    .addQueryParamToRoutePath("isCreate", "true")
                    // Add the navigation model as a query parameter
                    .addQueryParamToRoutePath("navModel", domainItemJsonString)
                    // Add the parent domain item ID as a query parameter
                    .addQueryParamToRoutePath("parentDomainItemInternalId", this.domainItemId.toString())

                viewModelScope.launch {
                    // Navigate to the domain item creation screen
                    navigateWithResult(onNavigateForResult,path, this@DomainItemViewModel)
                }

            } catch (e: Exception) {
                // Log any errors that occur during navigation model encoding
                errorLog("Unable to encode the NavDomainItemModel $navDomainItemModel",e)
            }
        }

    }

    /**
     * Returns the second "/"-separated segment of relateditemid1. For example, "layer/42" gives
     * "42" and "a/b/c" gives "b". A value with no "/" or a null item gives null.
     */
    fun getGISFeatureId() : String?{
        return domainItemData?.relateditemid1?.split("/")?.let { splits->
            if (splits.size > 1) splits[1] else null
        }
    }


    fun formModified(){
        // Writes only while one of the two flags is still false, so once both are true, further
        // edits cost nothing.
        if(!_domainItemUiState.value.unsavedChanges || !_enableSaveButtonState.value){
            _enableSaveButtonState.value = true
            _domainItemUiState.update { it.copy(unsavedChanges = true) }
        }
    }

    suspend fun cancelAutoSync(){
        syncManager.cancelAutoSync()
    }

    suspend fun startAutoSync() {
        syncManager.startAutoSync()
    }

    private fun resetSnackBarState() {
        _domainItemUiState.update { it.copy(snackbarState = null) }
    }

    internal fun setGeometry(position: PositionMetaData?){
        // Get all geometry attribute types for the current domain item.
        val geometryAttributeList = domainItemUiState.value.attributes.domainItemAttributes?.values?.filter { it.fieldType == FieldType.FieldTypeGeometry || it.fieldType == FieldType.FieldTypePositionMetaData  }

        // Determine the geometry type based on the domain item's form definition
        var geometryType = GeometryTypeShortCode.PNT.code
        // The geometry type stays PNT unless every link resolves: the type id, the cached domain
        // item type, its form definition id, the cached definition, and its geometryType.
        domainItemUiState.value.domainItemTypeId?.let { domainItemTypeId ->
            // Get the domain item type from the cache
            configCache.domainItemTypeCache.get(domainItemTypeId)?.let { domainItemType ->
                domainItemType.formdefinition?.let { formDefinitionId ->
                    // Get the form definition from the cache
                    configCache.formDefinitionsCache.get(formDefinitionId).let { formDefinition ->
                        // Get the geometry type from the form definition
                        geometryType = formDefinition?.geometryType ?: GeometryTypeShortCode.PNT.code
                    }
                }
            }
        }

        // Convert the captured position to a MapGeometry
        val geometry = position?.toMapGeometry()
        var updatedPosition: PositionMetaData? = position
        // If the geometry is not a point but the form requires a point geometry,
        // convert it to a point by taking the center of the geometry
        if (geometry != null && (geometry.geometry.type != Geometry.Type.Point) && (geometryType == GeometryTypeShortCode.PNT.code) ){
            val geometryCenter = mapRepository.mapHelperInterface.getCenterForGeometry(geometry)
            // If MapGeometry.create returns null, updatedPosition becomes null, and every geometry
            // and position field below is then cleared rather than keeping the raw shape.
            updatedPosition = MapGeometry.create(geometryCenter, geometry.spatialReference)?.toPositionMetaDataOfPointType()
        }

        // Update the geometry fields with the resulting position
        geometryAttributeList?.filter { it.fieldType == FieldType.FieldTypePositionMetaData || it.fieldType == FieldType.FieldTypeGeometry }
            ?.forEach {
                // PositionMetaData fields get the position object itself, while Geometry fields
                // get its formatted JSON. A null position writes null to both kinds.
                when (it.fieldType) {
                    FieldType.FieldTypePositionMetaData -> updateField(
                        columnName = it.columnName,
                        value = updatedPosition
                    )
                    FieldType.FieldTypeGeometry -> updateField(
                        columnName = it.columnName,
                        value = updatedPosition?.toMapGeometry()?.formatJsonGeometry()
                    )
                    else -> {}
                }
            }
    }

    fun getGeometry(): String? {
        // Reads only the first PositionMetaData field, and Geometry-typed fields are ignored. The
        // result is null when there is no such field or its value is not a PositionMetaData.
        return domainItemUiState.value.attributes.domainItemAttributes?.values?.firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }?.value?.let { value->
            if(value is PositionMetaData){
                return value.toJsonString()
            }else{
                return null
            }
        }
    }

    fun captureGPS(columnName: String) {
        viewModelScope.launch { // Launch coroutine to handle location capture and processing

            val latestLocation = locationManager.getLatestLocation()
            info("Latest location captured: ${latestLocation?.toJsonString()}")
            // A missing fix only raises the error snackbar, and the field keeps its previous
            // value.
            if (latestLocation == null) {
                // If location is null, show error and exit early
                // This prevents further processing when location is unavailable
                _domainItemUiState.update { it.copy(snackbarState = SnackbarState(message = SharedRes.strings.er_no_location, snackbarType = SnackbarType.ERROR)  ) }
                return@launch
            }

            // Get the tolerances configured for the column
            val (tiltTolerance, accuracyTolerance) = getTolerancesFromColumnName(columnName)

            // If tolerance verification is required, validate the location against tolerances
            if (tiltTolerance != null || accuracyTolerance != null) {
                // When the check fails, the callback shows the tolerance message, and the field is
                // written only if the user forces the collect. That deferred write stores the same
                // latestLocation read above, not a fresh fix.
                val isWithinTolerance = verifyTolerances(latestLocation, tiltTolerance, accuracyTolerance) { forceCollectAllowed, msg ->
                    // This callback is executed when tolerance verification fails
                    this@DomainItemViewModel.updateToleranceAttributeUiState(  // Update the UI state to show the tolerance error message
                        forceCollectAllowed,
                        msg
                    ) {
                        // Stores the location when the user forces the collect
                        setGeometry(latestLocation)
                    }
                }

                // If tolerance verification failed, exit early without updating the field value
                if (!isWithinTolerance) return@launch
            }
            // If we reach here, either no tolerance verification was required or the location was within tolerance
            setGeometry(latestLocation)
        }
    }

}
