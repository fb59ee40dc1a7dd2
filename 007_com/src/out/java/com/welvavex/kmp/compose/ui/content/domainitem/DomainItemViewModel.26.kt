/*
 * Backs a screen that creates or edits one domain item. It saves map captures and moves attached
 * documents into the app's files directory, returning fresh DocumentInfo records with timestamped
 * names. Sync callbacks push progress and warning snackbars into state flows, and a completed sync
 * checks whether the item still exists. Weather is fetched for the device's latest position only
 * after connectivity, location permission and a usable position are confirmed. Once a fetch has
 * succeeded, later calls stop early.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.weather.LocalWeatherData
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.SyncSnackbarState
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.documentRoot
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.DomainItem

/**
 * isCreate decides whether fetched weather is written into the item's fields and announced with a
 * snackbar; in edit mode weather is only stored in the weather state.
 */
class DomainItemViewModel(
    //Create or Edit
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val locationManager: UnityLocationManagerInterface,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val permissionsController: PermissionsController
): ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Looked up in the repository after a completed sync to decide whether the removal dialog is
     * shown.
     */
    private val domainItemId: Long
    /**
     * Holds the fetched weather data and the wasRetrievalSuccessful flag that blocks repeated
     * fetches.
     */
    private val _weatherInformationState: MutableStateFlow<WeatherInformationState>
    private val weatherInformationState: StateFlow<WeatherInformationState>
    /**
     * Replaced wholesale by both sync callbacks, never merged field by field.
     */
    private val _syncProgessViewState: MutableStateFlow<SyncProgressState>
    /**
     * Its snackBarState is set both by optional sync failures and by the weather-recorded message.
     */
    private val _domainItemUiState: MutableStateFlow<DomainItemUiState>
    private val domainItemUiState: StateFlow<DomainItemUiState>

    /** Map capture support */
    suspend fun saveMapCapture(imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget): DocumentResult {
        val destinationDirectory = documentRoot
        // Names are unique only to the second, so two captures in the same second yield the same
        // path, for example map_capture-1700000000.png under documentRoot.
        val fileNameWithoutExtension = "map_capture-${Clock.System.now().epochSeconds}"
        val fileType = "png"
        val fullyQualifiedFilePath = "$destinationDirectory$FILE_PATH_SEPARATOR$fileNameWithoutExtension.$fileType"
        fileDependenciesHelper.fileStorage.saveFile(imageBitmap, fullyQualifiedFilePath)
        // Wraps the single saved file, tagged MAP_CAPTURE, with the caller's actionTarget passed
        // through unchanged.
        return DocumentResult(
            listOf(DocumentInfo(fullyQualifiedFilePath, fileNameWithoutExtension, fileType)),
            CameraDocumentType.MAP_CAPTURE,
            actionTarget,
        )
    }

    suspend fun moveDocumentToAttachmentDirectory(documentInfo: DocumentInfo): DocumentInfo {
        val fileStorage = fileDependenciesHelper.fileStorage
        val destinationDirectory = fileStorage.getFilesDir()
        // The epoch seconds are appended to the original name, so "scan" with extension "pdf" at
        // second 1700000000 becomes scan-1700000000.pdf in the files directory.
        val fileNameWithoutExtension = "${documentInfo.fileName}-${Clock.System.now().epochSeconds}"
        val fullyQualifiedFilePath =
            "${FILE_PATH_SEPARATOR}$fileNameWithoutExtension.${documentInfo.fileExtension}"
        val newLocation = "$destinationDirectory$fullyQualifiedFilePath"
        // Awaiting the move means the returned DocumentInfo only points to the new location after
        // moveFile has finished.
        viewModelScope.async {
            fileStorage.moveFile(documentInfo.filePath, newLocation)
        }.await()
        return DocumentInfo(newLocation, fileNameWithoutExtension, documentInfo.fileExtension)
    }

    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    ) {
        // Each argument is handled independently, and a null one leaves its state untouched.
        syncProgressViewState?.let {
            _syncProgessViewState.update { syncProgressViewState }
        }

        syncSnackbarState?.let {
            // Only optional failures reach the UI here, always shown as a WARNING. Other snackbar
            // states are ignored.
            if (syncSnackbarState.isOptionalFailure)
                _domainItemUiState.update {
                    it.copy(
                        snackBarState = SnackbarState(
                            snackBarMessage = syncSnackbarState.snackBarMessage,
                            snackBarType = SnackbarType.WARNING,
                            isOptionalFailure = true
                        )
                    )
                }
        }

        // After a complete sync, a null result for domainItemId means the item is no longer
        // available, so the user is told it was removed from the server.
        if (syncStatus == SyncStatus.COMPLETE) {
            val completeDomainItem: DomainItem? = domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
            if (completeDomainItem == null)
                dialogDelegate.showActivityRemovedFromServerDialog()
        }
    }

    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        _syncProgessViewState.update { syncProgressState }
    }

    /**
     * A missing page, such as an index past the visible pages, yields null and so false.
     */
    fun shouldShowWeatherWidget(pageIndex: Int): Boolean {
        val page = domainItemUiState.value.attributes.getVisiblePageAtIndex(pageIndex)
        return page?.hasWeatherField == true
    }

    suspend fun retrieveWeatherInfo(pageIndex: Int) {
        // Each guard returns silently, leaving the weather state unchanged so a later call can try
        // again.
        if (!connectivityUtil.isConnected().value) {
            return
        }
        // Either fine or coarse location permission is enough to continue.
        if (!permissionsController.isPermissionGranted(Permission.LOCATION) && !permissionsController.isPermissionGranted(Permission.COARSE_LOCATION)) {
            return
        }
        // Once a retrieval has succeeded, no further request is made.
        if (weatherInformationState.value.wasRetrievalSuccessful) {
            return
        }
        // Only the last entry of the location's data list is used, and only when it is a
        // PositionMetadataInstance with both y and x present.
        val latestLocation = locationManager.latestLocation ?: return
        val latestPosition = latestLocation.data?.lastOrNull()

        val localWeatherLocation = if (latestPosition is PositionMetadataInstance) {
            LocalWeatherLocation(
                null,
                null,
                latestPosition.y ?: return,
                latestPosition.x ?: return
            )
        } else {
            return
        }

        val weatherData: LocalWeatherData? = getWeatherInformationForLocation(
            location = localWeatherLocation,
            isUsingCurrentLocation = true
        )

        // A null result returns without recording anything, so wasRetrievalSuccessful stays false
        // and a later call retries.
        if (weatherData != null) {
            _weatherInformationState.update {
                it.copy(
                    weatherInfoData = weatherData,
                    wasRetrievalSuccessful = true,
                    errorMessage = null,
                    actualWeatherData = weatherData
                )
            }
        } else {
            return
        }

        // overwriteFields reads wasUpdatedSuccessfully, which the update above leaves as it was,
        // so it reflects earlier field updates rather than this fetch.
        if (isCreate) {
            updateWeatherFields(
                pageIndex = pageIndex,
                weatherData = weatherData,
                overwriteFields = weatherInformationState.value.wasUpdatedSuccessfully
            )

            _domainItemUiState.update {
                it.copy(
                    snackBarState = SnackbarState(
                        snackBarMessageRes = SharedRes.strings.weather_data_recorded,
                        snackBarType = SnackbarType.WEATHER_INFO
                    )
                )
            }
        } else {
            return
        }
    }

}
