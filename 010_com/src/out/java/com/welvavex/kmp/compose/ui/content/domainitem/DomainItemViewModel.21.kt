/*
 * Backs a domain-item screen: it decides when saving is allowed, saves captured bitmaps, moves
 * documents into the files directory, reacts to sync callbacks and fills in weather for the
 * device's latest location. Screen state is published through domainItemUiState. Weather and sync
 * progress are kept in private flows that only this class writes. enableSaveButtonState is derived
 * from the item flow and domainItemUiState by a coroutine started when the object is built, so it
 * follows both for the view model's whole lifetime. The file methods suspend until storage work
 * finishes and return the resulting DocumentInfo.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * isCreate decides whether fetched weather is written into the form, and domainItemId is the key
 * for every repository call made here.
 */
class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val locationManager: UnityLocationManagerInterface,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val permissionsController: PermissionsController,
    val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface
{
    // Save is enabled for a new item, or when there are unsaved changes and a title.
    private val enableSaveButtonState: StateFlow<Boolean> = MutableStateFlow(false)
        .also { stateFlow ->
            // Dispatched rather than run inline by the immediate scope, so domainItemUiState,
            // declared below, is set before this reads it.
            viewModelScope.launch(Dispatchers.Main) {
                // A null item id means a new item, so save is on at once; otherwise both parts
                // must hold, e.g. id 5 with unsavedChanges true and title "" gives false, and with
                // title "A" gives true.
                combine(
                    flow = domainItem.map { it?.id },
                    flow2 = domainItemUiState.map { uiState ->
                        DomainItemSaveStateObject(
                            tag = uiState.unsavedChanges,
                            title = uiState.attributes.lastModifiedTitle
                        )
                    }
                ) { domainItemId, saveObject ->
                    return@combine domainItemId == null || (saveObject.tag && !saveObject.title.isNullOrEmpty())
                }.collectLatest {
                    // Every combined result is written, and the StateFlow ignores a value equal to
                    // the current one, so repeated emissions cause no extra updates.
                    stateFlow.value = it
                }
            }
        }

    // wasUpdatedSuccessfully in this state makes retrieveWeatherInfo return early, so a successful
    // fetch is not repeated.
    private val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    private val weatherInformationState = _weatherInformationState.asStateFlow()

    // Replaced whole by both sync callbacks below; a null progress argument leaves it unchanged.
    private val _syncProgessViewState = MutableStateFlow(SyncProgressState())

    // Stays null until the item's data is set; while null, saveComment returns without saving and
    // the exit dialog skips the status reset.
    private var domainItemData: DomainItemData? = null
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState = _domainItemUiState.asStateFlow()

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // For a new item save is always enabled, so the result then depends only on
        // unsavedChanges.
        val isFormModified  = enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges
        dialogDelegate.showExitConfirmationDialog(isCreateEdit = isFormModified) {
            // Runs only after the user confirms leaving; an item still marked DOWNLOADING is set
            // back to PENDING_DETAILS before onBack is called.
            if (domainItemData?.syncStatus == "DOWNLOADING") {
                domainItemRepository.updateDomainItemSyncStatus(
                    domainItemId = domainItemId,
                    status = "PENDING_DETAILS"
                )
            }
            onBack()
        }
    }

    private suspend fun saveComment(commentText: String, isPrivate: Boolean, commentDomainItemId: Long) {
        // A missing type id or status id ends the call silently, with nothing saved and
        // formModified not called.
        val domainItemTypeId = domainItemUiState.value.domainItemTypeId ?: return
        val domainItemTypeStatusId = domainItemData?.domainitemstatus_id ?: return

        domainItemRepository.addDPDNewCommentAsDomainItem(
            domainItemCommentId = commentDomainItemId,
            commentText = commentText,
            isPrivate = isPrivate,
            domainItemTypeId = domainItemTypeId,
            domainItemID = domainItemId,
            domainItemTypeStatusId = domainItemTypeStatusId
        )
        // Reached only after the repository call returns, so the form is flagged as changed only
        // once a comment has been added.
        formModified()
    }

    suspend fun saveFile(imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget): DocumentResult {
        val root = documentRoot
        // The name comes from epoch seconds, e.g. second 1000 gives documentRoot + separator +
        // "map_capture-1000.png"; two captures in the same second get the same path.
        val fileNameBase = "map_capture-${Clock.System.now().epochSeconds}"
        val extension = "png"
        val filePath = root + "${FILE_PATH_SEPARATOR}${fileNameBase}.${extension}"

        with(fileDependenciesHelper.fileStorage) {
            saveFile(
                bitmap = imageBitmap,
                valuesFilePath = filePath
            )
        }

        // fileName holds the base name without the extension, which is kept separately in
        // fileExtension.
        return DocumentResult(
            documents = listOf(
                DocumentInfo(
                    path = filePath,
                    fileName = fileNameBase,
                    fileExtension = extension
                )
            ),
            destination = CameraDocumentType.CAMERA,
            actionTarget = actionTarget
        )
    }

    suspend fun moveDocumentToAttachmentDirectory(documentInfo: DocumentInfo): DocumentInfo {
        val fileStorage = fileDependenciesHelper.fileStorage
        val filesDir = fileStorage.getFilesDir()
        // The original name gets an epoch-seconds suffix, e.g. "scan" with "pdf" at second 1000
        // becomes filesDir/scan-1000.pdf.
        val uniqueFileName = "${documentInfo.fileName}-${Clock.System.now().epochSeconds}"
        val filePath = "${filesDir}${FILE_PATH_SEPARATOR}${uniqueFileName}.${documentInfo.fileExtension}"

        // The move runs in viewModelScope and the caller waits on await, so the returned path
        // exists once this returns; if the scope is cancelled, await throws instead.
        viewModelScope.async {
            with(fileStorage) {
                moveFile(
                    originalPath = documentInfo.path,
                    newPath = filePath
                )
            }
        }.await()

        return DocumentInfo(
            path = filePath,
            fileName = uniqueFileName,
            fileExtension = documentInfo.fileExtension
        )
    }

    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    ) {
        // Each argument is handled on its own, and null arguments are skipped.
        syncProgressViewState?.let { newState ->
            _syncProgessViewState.update { newState }
        }

        syncSnackbarState?.let { snackbarState ->
            if (snackbarState.isOptionalFailure())
            {
                // Only optional failures reach the UI, as a warning that may repeat an earlier
                // message; other snackbar states are ignored here.
                _domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            snackBarMessage = snackbarState.snackBarMessage,
                            snackType = SnackbarType.WARNING,
                            shouldDuplicateMessages = true
                        )
                    )
                }
            }
        }

        if (syncStatus == SyncStatus.COMPLETE) {
            // After a complete sync, a missing result means the item no longer exists in complete
            // state, so the user is told it was removed from the server.
            domainItemRepository.findDomainItemWithCompleteStatus(domainItemId = domainItemId)
                ?: run {
                    dialogDelegate.showActivityRemovedFromServerDialog()
                }
        }
    }

    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        // Replaces the progress state as given, without merging it with the earlier value.
        _syncProgessViewState.update { syncProgressState }
    }

    fun shouldShowWeatherWidget(pageIndex: Int): Boolean {
        // An index with no visible page gives false instead of failing.
        val page = domainItemUiState.value.attributes.getVisiblePageAtIndex(index = pageIndex) ?: return false
        return page.hasWeatherField
    }

    suspend fun retrieveWeatherInfo(pageIndex: Int) {
        // Three guards end the call early: no connection, neither fine nor coarse location
        // permission granted, or weather already fetched successfully.
        if (!connectivityUtil.isConnected().value) {
            return
        } else if (!permissionsController.isPermissionGranted(
                permission = Permission.LOCATION
            ) && !permissionsController.isPermissionGranted(
                permission = Permission.COARSE_LOCATION
            )) {
            return
        }

        if (weatherInformationState.value.wasUpdatedSuccessfully) {
            return
        }

        // Only the last entry of the latest location data is used, with y taken as latitude and x
        // as longitude; a null at any step leaves all state unchanged.
        locationManager.getLatestLocation()?.data?.lastOrNull()
            ?.let { location ->
                getWeatherInformationForLocation(
                    location = LocalWeatherLocation(
                        latitude = location.y,
                        longitude = location.x,
                    ),
                    isUsingCurrentLocation = true
                )
            }?.also { weatherData ->
                _weatherInformationState.update {
                    //Apply given model to weather info data and also include which location used for it
                    it.copy(
                        weatherData = weatherData,
                        isUsingCurrentLocation = true,
                        selectedWeatherInformation = weatherData,
                        selectedWeatherLocationGroup = null
                    )
                }

                // Only a new item gets its weather fields filled in and a confirmation snackbar;
                // for an existing item only the weather state is updated.
                if (isCreate) {
                    updateWeatherFields(pageIndex = pageIndex, weatherData = weatherData, overwriteFields = weatherInformationState.value.wasUpdatedSuccessfully)
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                snackbarMsg = SharedRes.strings.weather_data_recorded,
                                snackType = SnackbarType.WEATHER_INFO
                            )
                        )
                    }
                }
            }
    }
}

/**
 * Pairs the unsaved-changes flag (tag) with the last-modified title, so the save-button combine
 * can read both from one value.
 */
internal data class DomainItemSaveStateObject(
    val tag: Boolean,
    val title: String?
)
