/*
 * Map screen view model that takes its repositories and helpers from Dependencies when it is
 * built. It saves map snapshots as PNG files and records attachment entries for them, and it turns
 * map events into analytics calls. addNewAttachment, close, onCleared and the offline-area
 * analytics branch launch their work in viewModelScope, so those calls return before the work
 * finishes. Shared state is the UI state flow, the attachment-updated flag and the collect job
 * that onCleared cancels.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.shared.resources.documentRoot
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlin.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Open so subclasses can override resetLastSavedPoint; the base class gives it an empty body.
 */
open class MapViewModel: ViewModel() {

    /**
     * Public so callers can reach it directly; inside this class it is used here only for the
     * offline map area lookup in the analytics code.
     */
    val mapRepository: MapRepository = Dependencies.getMapRepository()

    private val attachmentRepositoryInterface: AttachmentRepositoryInterface =
        Dependencies.getAttachmentRepositoryInterface()

    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface = Dependencies.getFileDependenciesHelperInterface()

    private val analytics: AnalyticsInterface = Dependencies.getAnalyticsInterface()

    /**
     * Holds the map UI state; the analytics code reads the selected web map id from it when
     * offline map areas are viewed.
     */
    private val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())

    /**
     * Set to true only after an attachment entry has been written; nothing in this class sets it
     * back to false.
     */
    private var _attachmentUpdated: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Nullable job that onCleared cancels and waits for, if one is set.
     */
    private var domainItemCountCollectJob: Job? = null

    /**
     * Returns at once; the repository write runs later in viewModelScope, so callers cannot rely
     * on the entry existing when this returns.
     */
    fun addNewAttachment(
        internalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        description: String? = null,
        columnName: String?
    ) {
        viewModelScope.launch {
            // A null internalId falls back to getDomainItemId(), which is called inside the
            // coroutine, so it may suspend.
            val itemId = internalId ?: getDomainItemId()
            attachmentRepositoryInterface.addNewAttachmentEntry(
                itemId = itemId,
                filePath = filePath,
                fileName = fileName,
                extension = extension,
                attributeId = attributeDefinitionId,
                fileId = fileId,
                description = description
            )
            // Runs only after addNewAttachmentEntry returns, so if the write throws, the flag
            // keeps its old value.
            _attachmentUpdated.value = true
        }
    }

    suspend fun saveFile(imageBitmap: ImageBitmap): DocumentResult {
        // The name uses epoch seconds, so epoch second 1000 gives map_capture-1000; two captures
        // within the same second get the same name and the same path.
        val fileName = "map_capture-${Clock.System.now().epochSeconds}"
        val extension = "png"
        // The path is documentRoot, then the separator, then name.extension, e.g.
        // map_capture-1000.png under the document root.
        val filePath = "$documentRoot$FILE_PATH_SEPARATOR$fileName.$extension"
        // The result below is built only after this storage call returns; an exception here
        // propagates and no DocumentResult is returned.
        fileDependenciesHelperInterface.fileStorage.saveFile(imageBitmap, filePath)
        // Wraps the single saved file as a camera document aimed at activity attachments, with the
        // same path, name and extension that were used to save it.
        return DocumentResult(
            documentData = listOf(
                DocumentInfo(
                    filePath = filePath,
                    fileName = fileName,
                    extension = extension,
                )
            ),
            cameraDocumentType = CameraDocumentType.CAMERA,
            actionTarget = DocumentActionTarget.ActivityAttachmentDocument
        )
    }

    /**
     * Empty hook; subclasses override it to clear their saved point.
     */
    open fun resetLastSavedPoint() {}

    override fun onCleared() {
        // The job is logged before it is cancelled.
        info("Attempting to cancel job: ${domainItemCountCollectJob}")
        // The cancel-and-join runs in a launched coroutine, so the log line below runs right after
        // the launch, not after the job has stopped.
        viewModelScope.launch {
            domainItemCountCollectJob?.cancelAndJoin()
        }
        info("Job is: ${domainItemCountCollectJob}")
        super.onCleared()
    }

    /**
     * Resets the snackbar state, then launches the compass listener call with false, then calls
     * super.close(); the compass call may still be pending when super.close() runs.
     */
    override fun close() {
        resetSnackBarState()
        viewModelScope.launch {
            registerCompassEventListener(false)
        }
        super.close()
    }

    /**
     * Maps each listed MapEvent type to one analytics event with ProductArea.Map; event types not
     * listed here are ignored. Every branch calls trackEvent directly except offline map areas,
     * which does a repository lookup in a coroutine first.
     */
    private fun trackAnalyticMapEvent(event: MapEvent) {
        when (event) {
            is MapEvent.ViewLayerSelectionEvent -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.ShowHideLayer,
                    subFeature = SubFeature.None,
                    attributes = emptyMap()
                )
            }

            is MapEvent.LayerVisibilityOrSearchabilityChanged -> {
                // Sends the layer's searchable flag, visible flag and display name under the key
                // names exactly as written here.
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.EnableDisableLayer,
                    subFeature = SubFeature.None,
                    attributes = mapOf(
                        "iSearchable" to event.mapLayer.isSearchable,
                        "isVisible" to event.mapLayer.isVisible,
                        "layerDisplayName" to event.mapLayer.layerDisplayName,
                    )
                )
            }

            is MapEvent.LayerSelectAllChanged -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.EnableDisableLayer,
                    subFeature = SubFeature.None,
                    attributes = mapOf(
                        "isSelectAll" to event.isSelectAll,
                        "isVisibleAll" to event.isVisibleAll,
                    )
                )
            }

            is MapEvent.OnLayerSearch -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.SearchMapLayer,
                    subFeature = SubFeature.None,
                    attributes = emptyMap()
                )
            }

            is MapEvent.ToggleIdentifyFeaturesEvent -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.PolygonMapSelection,
                    subFeature = SubFeature.None,
                    attributes = emptyMap()
                )
            }

            is MapEvent.TogglePanToLocationMode -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.CenterOnMe,
                    subFeature = SubFeature.None,
                    attributes = emptyMap()
                )
            }

            is MapEvent.PanToLocationModeChanged -> {
                // Records the mode change only when event.first is false; otherwise nothing is
                // tracked.
                if (!event.first) {
                    analytics.trackEvent(
                        productArea = ProductArea.Map,
                        productFeature = ProductFeature.LocationModeChanged,
                        subFeature = SubFeature.None,
                        attributes = mapOf(
                            "mode" to event.mode,
                        )
                    )
                }
            }

            is MapEvent.ViewDomainItemOnMapEvent -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.ViewActivityOnMap,
                    subFeature = SubFeature.None,
                    attributes = emptyMap()
                )
            }

            is MapEvent.ViewGisFeatureItemOnMapEvent -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.SelectionResults,
                    subFeature = SubFeature.ViewOnMap,
                    attributes = emptyMap()
                )
            }

            is MapEvent.ViewOfflineMapAreasEvent -> {
                // The lookup runs in a coroutine, so the event is recorded only once the
                // repository returns the areas.
                viewModelScope.launch {
                    // This is null if there is no selected web map state, and null is still passed
                    // to the repository.
                    val selectedWebmapId = _uiState.value.selectedWebMapUiState.value?.selectedWebMapId
                    val offlineMapAreas = mapRepository.getOfflineMapAreas(selectedWebmapId)
                    // No subFeature is passed here, unlike the other branches. With 3 areas of
                    // which 1 is downloaded, this sends count 3 and downloadedCount 1.
                    analytics.trackEvent(
                        productArea = ProductArea.Map,
                        productFeature = ProductFeature.OfflineMapAreas,
                        attributes = mapOf(
                            "count" to offlineMapAreas.size,
                            "downloadedCount" to offlineMapAreas.filter { it.downloaded }.size,
                        )
                    )
                }
            }

            is MapEvent.DownloadOfflineMapArea -> {
                // Records the display name of the area being downloaded.
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.OfflineMapAreas,
                    subFeature = SubFeature.DownloadOfflineMapArea,
                    attributes = mapOf(
                        "downloadedOfflineMapArea" to event.offlineMapAreaListItem.displayName,
                    )
                )
            }

            is MapEvent.SelectOfflineMapAreaEvent -> {
                // Records the display name of the chosen area under the same feature, with the
                // select sub-feature.
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.OfflineMapAreas,
                    subFeature = SubFeature.SelectOfflineMapArea,
                    attributes = mapOf(
                        "selectedOfflineMapArea" to event.offlineMapAreaListItem.displayName,
                    )
                )
            }

            else -> {
             // no analytics for this map event
            }
        }
    }
}
