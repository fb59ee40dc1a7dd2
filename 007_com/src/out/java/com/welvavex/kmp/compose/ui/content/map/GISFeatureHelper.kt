/*
 * Connects a GIS feature's attribute editor and attachment list to the map repository and the
 * remote feature service. Sheet content and the attachments-enabled flag are kept here as state
 * flows. Attribute state, by contrast, is held by the caller and passed in as a MutableStateFlow,
 * which the methods here copy and update. Attachment sync runs in a fixed order inside
 * updateGISFeatureAttachmentEntry: inactive attachments are deleted first, then new ones are
 * uploaded, then renamed ones are pushed. Geometry from GPS or from the drawing screen is written
 * into the position-metadata field and into its mapped field values, and the changed keys go into
 * updatedFields so that updateGISData sends only those.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureAttachmentServerId
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValues
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes
import com.welvavex.data.repository.toJsonString
import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.Status
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.validateGisFeatureAttributesAndShowError
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * A view model shared by the feature sheet. Its constructor dependencies are public, so callers
 * and the top-level helper functions that receive this instance can reach them.
 */
class GISFeatureHelper(
    val mapHelperInterface: MapHelperInterface,
    val mapRepository: MapRepository,
    val fileDependenciesHelper: FileDependenciesHelperInterface,
    val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    val attachmentsSync: AttachmentSyncInterface,
    val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    val dialogDelegate: DomainItemDialogDelegate
) : ViewModel(), DbClient {


    /**
     * Starts as None. handleAttachmentEvents sets it to a rename or description sheet.
     * dismissSheetContent and UpdateNameEvent set it back to None.
     */
    private val _domainItemSheetContent: MutableStateFlow<DomainItemSheetContent> = MutableStateFlow(DomainItemSheetContent.None)
    val domainItemSheetContent: Flow<DomainItemSheetContent> = _domainItemSheetContent

    /**
     * Stays false until attachmentsEnabled(layerName, featureId) emits a result from the map
     * helper.
     */
    private val _attachmentsEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val attachmentsEnabled: Flow<Boolean> = _attachmentsEnabled

    /**
     * Reads active attachments for the given related id from the map repository.
     */
    private fun attachmentsFlow(attachmentRelatedInternalId: String): Flow<List<AttachmentDomainModel>> {
        return mapRepository.findActiveAttachmentsByRelatedItemIdAndStatus(attachmentRelatedInternalId)
    }

    fun dismissSheetContent() {
        _domainItemSheetContent.value = DomainItemSheetContent.None
    }

    /**
     * If the layer has no URL, the method returns without emitting, so the flag keeps whatever
     * value it had before.
     */
    suspend fun attachmentsEnabled(layerName: String, featureId: String) {
        val layerUrl = mapRepository.getLayerUrl(layerName) ?: return
        val result = mapHelperInterface.attachmentsEnabled(layerUrl, featureId)
        _attachmentsEnabled.emit(result)
    }

    /**
     * Each call starts a new collector in viewModelScope. That collector runs until the scope is
     * cancelled and feeds every emission into attachmentsCollector for the given attribute state.
     */
    fun observeAttachments(featureId: String, featureAttributesUIState: MutableStateFlow<AttributesUiState?>) {
        viewModelScope.launch {
            attachmentsFlow(featureId).collect(attachmentsCollector(featureAttributesUIState))
        }
    }

    /**
     * Takes only the first emission of the lookup, using an empty list if there is none. It
     * removes the matching attachment and file entries in the background, and the caller does not
     * wait for the removal.
     */
    fun clearLocalGISAttachments(relatedInternalId: String, serverId: String) {
        viewModelScope.launch {
            val cachedAttachment =
                mapRepository.findLocalGisAttachmentsByRelatedItemId(relatedInternalId, serverId).firstOrNull() ?: emptyList()
            featureAttachmentRepository.removeAttachmentAndFileEntries(cachedAttachment)
        }
    }

    /**
     * Finds attachments whose active flag is 0 and deletes each one on the server. Attachments the
     * server deletes are marked COMPLETE by server id and removed from the local cache. Failed
     * ones stay cached and are recorded as DELETE failures. relatedInternalId must be numeric,
     * because toLong throws otherwise. An empty result comes back when nothing is inactive or when
     * no inactive attachment has a usable server id.
     */
    suspend fun deleteGISFeatureAttachments(relatedInternalId: String, featureLayerUrl: String): GISAttachmentSyncResult {
        return withContext(Dispatchers.IO) {

            val gisattachmentSyncResult = GISAttachmentSyncResult()
            val inactiveAttachments =
                featureAttachmentRepository.findAttachmentsByRelatedInternalIdAndActive(relatedInternalId.toLong(), 0).firstOrNull()
                    ?: emptyList()
            val cachedAttachmentsToDelete = inactiveAttachments
            val inactiveAttachmentCount = cachedAttachmentsToDelete.size
            info("Found $inactiveAttachmentCount inactive attachments to DELETE for featureId: $relatedInternalId")
            if (cachedAttachmentsToDelete.isEmpty()) return@withContext gisattachmentSyncResult

            val deletedAttachmentList = mutableListOf<AttachmentDomainModel>()
            val failedDeleteAttachmentList = mutableListOf<AttachmentDomainModel>()

            // Drops attachments whose serverId is null or fails FeatureAttachmentServerId.isValid.
            // These are never deleted remotely and stay in the local cache. Each kept attachment
            // is paired with its parsed attachmentId, which is the value sent to the server.
            val attachmentsWithServerIds = cachedAttachmentsToDelete.mapNotNull { attachment ->
                attachment.serverId?.let { globalId ->
                    val serverId = FeatureAttachmentServerId(globalId)
                    if (serverId.isValid()) {
                        serverId.attachmentId to attachment
                    } else {
                        null
                    }
                }
            }

            if (attachmentsWithServerIds.isEmpty()) {
                return@withContext gisattachmentSyncResult
            }

            // Deletes run one after another. A failed delete does not stop the rest, so a batch
            // can end partly deleted.
            attachmentsWithServerIds.forEach { (attachmentId, attachment) ->
                info("Deleting attachment with fileGlobalId: ${attachment.filename} for featureId: $relatedInternalId")
                val deleteResult =
                    mapHelperInterface.deleteFeatureAttachment(relatedInternalId, featureLayerUrl, attachmentId)
                if (deleteResult.ok) {
                    deletedAttachmentList.add(attachment)
                } else {
                    failedDeleteAttachmentList.add(attachment)
                }
            }

            // The status update by server id runs before the local entries are removed, so it
            // still finds the rows by their server ids.
            if (deletedAttachmentList.isNotEmpty()) {
                val successIds = deletedAttachmentList.mapNotNull { it.serverId }
                info("successIds: $successIds")
                attachmentRepositoryInterface.updateAttachmentStatusByServerIds(successIds, "COMPLETE")
                featureAttachmentRepository.removeAttachmentAndFileEntries(deletedAttachmentList)
                deletedAttachmentList.forEach { attachment ->
                    gisattachmentSyncResult.addSuccess(GISAttachmentActionType.DELETE, attachment.name)
                }
                info("Removed ${deletedAttachmentList.size} inactive attachments from local cache ${deletedAttachmentList.map { "${it.filename} ," }}")
            }
            // Failures are only recorded in the result and logged. Their cached rows are left
            // untouched, so the next sync finds them again as inactive.
            if (failedDeleteAttachmentList.isNotEmpty()) {
                failedDeleteAttachmentList.forEach { attachment ->
                    gisattachmentSyncResult.addFailure(GISAttachmentActionType.DELETE, attachment.name)
                }
                errorLog("Failed to delete ${failedDeleteAttachmentList.size} inactive attachments")
            }
            gisattachmentSyncResult
        }
    }

    /**
     * Runs the full attachment sync for one feature on Dispatchers.IO in three steps: delete
     * inactive attachments, upload new ones, then push renamed ones. All three steps go into one
     * combined result. featureItem.layerName and featureItem.description must be non-null, because
     * the !! operators throw otherwise. If no layer info is found, featureLayerUrl.toString()
     * passes the text "null" as the URL.
     */
    suspend fun updateGISFeatureAttachmentEntry(
        relatedInternalId: String,
        featureItem: FeatureItem
    ): GISAttachmentSyncResult {
        return withContext(Dispatchers.IO) {
            val gisAttachmentSyncResult = GISAttachmentSyncResult()
            val layerInfo = mapRepository.getMapLayerInfo(featureItem.layerName!!)

            // A server id built from the description and "-1". It is the marker value given to
            // both local lookups below, which pick out new and updated attachments.
            var defaultAttachmentId = mapRepository.toDBServerId(featureItem.description!!, "-1")

            // The deletes run first, and their entries are merged into this result with putAll. If
            // a later addSuccess or addFailure produces the same key, it replaces the earlier
            // entry.
            val deleteSyncResult =
                deleteGISFeatureAttachments(relatedInternalId, layerInfo?.featureLayerUrl.toString())
            gisAttachmentSyncResult.results.putAll(deleteSyncResult.results)

            //add all the attachments
            val newGisFeatureAttachments = mapRepository.findLocalGisAttachmentsByRelatedItemId(
                relatedInternalId,
                defaultAttachmentId
            ).firstOrNull() ?: emptyList()
            info("Found ${newGisFeatureAttachments.size} new attachments to ADD for featureId: $relatedInternalId")
            // Uploads are sequential, and a failed upload does not stop the others. Only
            // successful uploads get a new server id and SYNCED status. Failed ones keep their
            // local entry unchanged.
            newGisFeatureAttachments.forEach { attachment ->
                info("Adding attachment with fileGlobalId: ${attachment.filename} for featureId: ${featureItem.featureId}")
                // Loads the whole file into memory before upload. filePath must be non-null.
                val bytes = fileDependenciesHelper.fileStorage.getFileByteArray(attachment.filePath!!)
                val featureAttachmentResult = mapHelperInterface.addFeatureAttachment(
                    featureItem.featureId.toString(),
                    layerInfo?.featureLayerUrl.toString(),
                    attachment.name,
                    attachment.contentType.toString(),
                    bytes
                )
                if (featureAttachmentResult.ok) {
                    // The stored server id combines the feature description with the id the server
                    // returned in featureAttachmentResult.data.
                    val gisServerId = mapRepository.toDBServerId(featureItem.description.toString(), featureAttachmentResult.data.toString())
                    mapRepository.updateFeatureAttachmentEntry(
                        attachment.fileGlobalId,
                        featureItem.featureId!!.toLong(),
                        gisServerId,
                        fileName = attachment.name,
                        status = AttachmentSyncStatus.SYNCED
                    )
                    gisAttachmentSyncResult.addSuccess(GISAttachmentActionType.UPDATE, attachment.name)
                } else {
                    gisAttachmentSyncResult.addFailure(GISAttachmentActionType.UPDATE, attachment.name)
                    errorLog("Failed to add attachment for featureId: ${featureItem.featureId}, attachmentName: ${attachment.name}")
                }
            }

            //update all the attachments
            val updatedGisFeatureAttachments = mapRepository.findUpdatedGisAttachmentsByRelatedItemId(
                relatedInternalId, defaultAttachmentId
            ).firstOrNull() ?: emptyList()
            info("Found ${updatedGisFeatureAttachments.size} new attachments to UPDATE for featureId: $relatedInternalId")
            // Sends only the name and content type for attachments that already exist on the
            // server, so serverId must be non-null here. On success the entry gets the server id
            // from the response and is marked SYNCED.
            updatedGisFeatureAttachments.forEach { attachment ->
                info("Updating attachment with fileGlobalId: ${attachment.filename} for featureId: ${featureItem.featureId}")
                val featureAttachmentResult = mapHelperInterface.updateFeatureAttachmentName(
                    featureItem.featureId.toString(),
                    layerInfo?.featureLayerUrl.toString(),
                    attachment.serverId!!,
                    attachment.name,
                    attachment.contentType.toString()
                )
                if (featureAttachmentResult.ok) {
                    val gisServerId = mapRepository.toDBServerId(featureItem.description.toString(), featureAttachmentResult.data.toString())
                    mapRepository.updateFeatureAttachmentEntry(
                        attachment.fileGlobalId,
                        featureItem.featureId!!.toLong(),
                        gisServerId,
                        fileName = attachment.name,
                        status = AttachmentSyncStatus.SYNCED
                    )
                    gisAttachmentSyncResult.addSuccess(GISAttachmentActionType.UPDATE, attachment.name)
                } else {
                    gisAttachmentSyncResult.addFailure(GISAttachmentActionType.UPDATE, attachment.name)
                    errorLog("Failed to Updating attachment for featureId: ${featureItem.featureId}, attachmentName: ${attachment.name}")
                }
            }
            gisAttachmentSyncResult
        }
    }

    /**
     * Sends each attachment UI event to a sheet change, a dialog, a repository write or a
     * coroutine. Viewing and markup run asynchronously in viewModelScope, so this method returns
     * before they finish.
     */
    fun handleAttachmentEvents(
        newValue: TypeViewAttachmentsUIEvent,
        gisFeatureId: String,
        mapLabel: String?,
        dialogDelegate: DomainItemDialogDelegate = this.dialogDelegate,
        onNavigateForResult: (suspend (route: String) -> Any?)? = null,
        onSyncError: (String) -> Unit,
    ) {
        info("GisFeature Handling attachment event: $newValue")
        when (newValue) {
            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> viewModelScope.launch {
                viewAttachmentEvent(newValue,this@GISFeatureHelper, gisFeatureId, onSyncError)
            }
            is TypeViewAttachmentsUIEvent.RenameOrNotesEvent -> _domainItemSheetContent.value =
                DomainItemSheetContent.RenameAttachment(newValue.displayItem)
            is TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent -> _domainItemSheetContent.value =
                DomainItemSheetContent.ChangeDescriptionAttachment(newValue.displayItem)
            is TypeViewAttachmentsUIEvent.UpdateNameEvent ->{
                // The rename sheet is closed right away, before the repository write starts.
                _domainItemSheetContent.value = DomainItemSheetContent.None

                val displayItem = newValue.displayItem
                info("Update Name Event for attachment: ${newValue.displayItem}")
                viewModelScope.launch {
                    // The stored filename is the new name plus the original extension, so newName
                    // "site" with extension "jpg" is saved as "site.jpg". The entry is saved with
                    // Status.COMPLETE and AttachmentSyncStatus.UNSYNCED. gisFeatureId must be
                    // numeric and displayItem.serverId non-null.
                    mapRepository.updateFeatureAttachmentEntry(displayItem.fileGlobalId,gisFeatureId.toLong(), displayItem.serverId!!, "${newValue.newName}.${displayItem.attachmentExtension}", Status.COMPLETE,  AttachmentSyncStatus.UNSYNCED)
                }
            }
            is TypeViewAttachmentsUIEvent.DeleteAttachmentEvent -> {
                val displayItem = newValue.displayItem

                info("Marking attachment as deleted: $displayItem")
                // Only a confirmation dialog is shown here. This branch changes nothing in the
                // repository.
                dialogDelegate.showAttachmentDeleteConfirmationDialog(displayItem)
            }

            is TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent -> {
                val displayItem = newValue.displayItem
                // Without a navigation callback, the markup request is dropped silently.
                if (onNavigateForResult == null) return

                markupFileAttachment(
                    featureId = gisFeatureId,
                    mapLabel = mapLabel,
                    displayItem = displayItem,
                    onNavigateForResult = onNavigateForResult
                )
            }
        }
    }

    private fun markupFileAttachment(featureId: String, mapLabel: String?, displayItem: AttachmentListDisplayItem?, onNavigateForResult: (suspend (route: String) -> Any?)) {
        info("Feature id for which markup is requested: $featureId")
        viewModelScope.launch {
            markupAttachment(displayItem, onNavigateForResult,this@GISFeatureHelper, featureId, mapLabel)
        }
    }

    /**
     * Returns a new AttributesUiState with the changed value and never mutates the input. If the
     * value equals the current one, the same instance comes back. If the column is not in the map,
     * a copy comes back with unchanged attributes. A null state always yields null. For a
     * mandatory field, the error is cleared only when the new value is non-null and not blank. For
     * example, "  " keeps the error and "A" clears it.
     */
    fun onFeatureAttributeValueChanged(
        attributesUiState: AttributesUiState?,
        valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent
    ): AttributesUiState? {
        val currentAttributeUIState =
            attributesUiState?.domainItemAttributes?.get(
                valueChangedEvent.columnName
            )
        val newValue = valueChangedEvent.value
        // When the column is missing, currentAttributeUIState is null. The comparison is then true
        // for any non-null value, and the copy below leaves the map unchanged.
        if (currentAttributeUIState?.value != valueChangedEvent.value) {
            info("${DomainItemViewModel.LOG_PREFIX} Updating gisfeatureState...")

            return attributesUiState?.let {
                val updatedFeatureAttributesMap =
                    it.domainItemAttributes?.toMutableMap()
                updatedFeatureAttributesMap?.let { map ->
                    if (map.containsKey(valueChangedEvent.columnName)) {
                        val existingUiAttribute = map[valueChangedEvent.columnName]!!
                        val isValueNotNullOrBlank =
                            newValue != null && !(newValue is String && newValue.isBlank())
                        map[valueChangedEvent.columnName] = existingUiAttribute.copy(
                            value = valueChangedEvent.value,
                            errorText = if (existingUiAttribute.mandatory && isValueNotNullOrBlank) null else existingUiAttribute.errorText
                        )
                    }
                }
                // Stored as a read-only copy, so later edits to the mutable map do not reach the
                // returned state.
                it.copy(domainItemAttributes = updatedFeatureAttributesMap?.toMap())
            }

        } else {
            return attributesUiState
        }
    }

    /**
     * Returns false when there is no attribute state. Otherwise it returns the result of
     * validateGisFeatureAttributesAndShowError. The callback passed in writes the updated error
     * fields and display groups back into the same flow.
     */
    fun validateGisFeatureAttributes(
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
        scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit
    ): Boolean {
        val featureAttributesUiStateValue = featureAttributesUIState.value
        featureAttributesUiStateValue?.let {
            val domainItemAttributes = it.domainItemAttributes
            val displayGroupList = it.displayGroupList
            val customFieldPages = it.customFieldPages
            return validateGisFeatureAttributesAndShowError(
                domainItemAttributes,
                displayGroupList,
                customFieldPages,
                { updatedAttributeUiMap, updatedDisplayGroupList ->
                    updateGisErrorFields(updatedAttributeUiMap, updatedDisplayGroupList,featureAttributesUIState)
                }, scrollToFirstGroupWithError
            )
        }
        return false
    }

    private fun updateGisErrorFields(
        updatedAttributeUiMap: Map<String, AttributeUiState>,
        updatedDisplayGroupList: List<DisplayGroupsDisplayItem>,
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>
    ) {

        // The whole update is a no-op while the state is null.
        featureAttributesUIState.update {
            it?.copy(
                displayGroupList = updatedDisplayGroupList,
                domainItemAttributes = updatedAttributeUiMap
            )
        }

    }

    /**
     * Does nothing when the location manager has no latest location. Otherwise the position is
     * applied the same way as a drawn geometry.
     */
    fun captureGPS(
        locationManager: UnityLocationManagerInterface,
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
        geometryType: Geometry.Type,
        updatedFields: MutableList<String>
    ) {
        val latestPositionMetaData = locationManager.getLatestLocation()

        latestPositionMetaData?.let {
            updateAttributesUiState(
                featureAttributesUIState,
                geometryType,
                latestPositionMetaData,
                updatedFields
            )
        }
    }

    /**
     * Sets only position-metadata fields to null. Fields filled from mappings keep their values,
     * and nothing is added to updatedFields, so this clear alone is not picked up by
     * updateGISData.
     */
    fun clearGeometry(featureAttributesUIState: MutableStateFlow<AttributesUiState?>) {
        featureAttributesUIState.update {
            it?.copy(
                domainItemAttributes = it.domainItemAttributes?.mapValues { (key, attribute) ->
                    if (attribute.fieldType == FieldType.FieldTypePositionMetaData) {
                        attribute.copy(value = null)
                    } else {
                        attribute
                    }
                }
            )
        }
    }

    /**
     * Takes the geometry from the first position-metadata attribute and opens the drawing view
     * with it. The method suspends until that view returns. Only a PositionMetaData result is
     * applied; any other value, including null, leaves the state unchanged.
     */
    suspend fun drawGeometryEvent(
        layerName: String,
        geometryType: Geometry.Type,
        onNavigateForResult: (suspend (route: String) -> Any?),
        featureAttributesUiState: MutableStateFlow<AttributesUiState?>,
        updatedFields: MutableList<String>
    ) {

        val positionMetadataAttribute =
            featureAttributesUiState.value?.domainItemAttributes?.values?.firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }
        val selectedMapGeometry: PositionMetaData? = positionMetadataAttribute?.value as? PositionMetaData

        var selectedMapGeometryJson =
            if (selectedMapGeometry != null) toJsonString(selectedMapGeometry) else null
        // The geometry type is sent as its enum ordinal, so the receiving route must decode it
        // with the same enum order. When no geometry is selected, selectedMapGeometry is sent as
        // an empty string.
        var route = addQueryParamToRoutePath(
            "/stand-alone-map-drawing-view",
            "geometryType",
            geometryType.ordinal.toString()
        )
        route = addQueryParamToRoutePath(route, "geometryTitle", layerName)
        route =
            addQueryParamToRoutePath(route, "selectedMapGeometry", selectedMapGeometryJson ?: "")

        val result = onNavigateForResult(route)
        info("navigation result $result")
        val selectedGeometry = result as? PositionMetaData
        selectedGeometry?.let {
            updateAttributesUiState(
                featureAttributesUiState,
                geometryType,
                selectedGeometry,
                updatedFields
            )
        }
    }

    /**
     * Picks the field mapping by geometry type: Point uses the point mapping, and every other type
     * uses the polygon/polyline mapping. Each affected key is appended to updatedFields. The
     * append happens inside MutableStateFlow.update, whose block can run more than once under
     * contention, so duplicate keys are possible. updateGISData only checks membership, so
     * duplicates do no harm there.
     */
    private fun updateAttributesUiState(
        featureAttributesUiState: MutableStateFlow<AttributesUiState?>,
        geometryType: Geometry.Type,
        selectedGeometry: PositionMetaData,
        updatedFields: MutableList<String>
    ) {
        featureAttributesUiState.update { attributesUiState ->
            val mappings = if (geometryType == Geometry.Type.Point) {
                mapPositionMetadataToEsriFieldValues(selectedGeometry)
            } else {
                mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes(selectedGeometry)
            }
            attributesUiState?.copy(
                domainItemAttributes = attributesUiState.domainItemAttributes?.mapValues { (key, attribute) ->
                    when {
                        attribute.fieldType == FieldType.FieldTypePositionMetaData -> {
                            // The error is cleared only when the field is mandatory, editable and
                            // the new geometry is non-empty. In every other case the existing
                            // error text is kept.
                            val errorText = if (attribute.mandatory && attribute.editable) {
                                if (selectedGeometry.geometry?.isNotEmpty() == true) null else attribute.errorText
                            } else {
                                attribute.errorText
                            }
                            updatedFields.add(key)
                            attribute.copy(value = selectedGeometry, errorText = errorText)
                        }

                        // A mapped value is applied only to keys that already exist in the
                        // attribute map. Mapped keys with no matching attribute are ignored, and
                        // the error on each applied field is cleared.
                        mappings.keys.contains(key) -> {
                            updatedFields.add(key)
                            attribute.copy(value = mappings[key], errorText = null)
                        }

                        else -> attribute
                    }
                }
            )
        }
    }

    /**
     * Keeps only the attributes whose keys appear in updatedFields and passes them to
     * updateGISDataFeature on Dispatchers.Default. If domainItemAttributes is null, nothing is
     * sent and a fresh UnitResult() is returned.
     */
    suspend fun updateGISData(
        domainItemAttributes: Map<String, AttributeUiState>?,
        updatedFields: List<String>,
        gisFeatureId: String?
    ): UnitResult {
        var result = UnitResult()

        domainItemAttributes?.let { attributeMap ->
            val updatedAttributesMap = attributeMap.filter { entry: Map.Entry<String, AttributeUiState> ->
                updatedFields.contains(entry.key)
            }
                .mapValues { attribute: Map.Entry<String, AttributeUiState> -> attribute.value }
            withContext(Dispatchers.Default) {
                result = updateGISDataFeature(gisFeatureId, updatedAttributesMap, this@GISFeatureHelper)
            }
        }
        return result
    }
}
