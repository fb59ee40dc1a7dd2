/*
 * View model for one domain item screen, in create mode when the id is 0 and edit mode otherwise.
 * It keeps three private mutable state flows: weather, sync progress and UI state, and exposes
 * only the UI state. Picked documents are copied into the app's files directory under a
 * timestamped name. Sync callbacks update progress, raise warning snackbars and detect an item
 * removed on the server. Weather is fetched once from the latest location, and in create mode it
 * is written into the item's weather fields.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import FILE_PATH_SEPARATOR
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DocumentInfo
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.time.Clock
import kotlin.uuid.ExperimentalUuidApi
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

@OptIn(ExperimentalUuidApi::class)
class DomainItemViewModel(
    override val domainItemRepository: DomainItemRepositoryInterface,
    override val connectivityUtil: ConnectivityUtil,
    override val weatherCacheRepository: WeatherCacheRepositoryInterface,
    override val networkManager: NetworkManagerInterface,
    override val configuration: ConfigurationInterface,
    override val requestManager: RequestManagerInterface,
    override val storageRegistry: StorageRegistryInterface,
    override val serverTimeRepository: ServerTimeRepositoryInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val locationManager: UnityLocationManagerInterface,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val permissionsController: PermissionsController,
    domainItemId: Long

) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * A zero id means a new item; only then does retrieveWeatherInfo fill weather fields and show
     * its snackbar.
     */
    private val isCreate = domainItemId == 0L
    private val domainItemId = domainItemId
    /**
     * Once wasUpdatedSuccessfully is true, every later retrieveWeatherInfo call returns early, so
     * weather is fetched at most once successfully per view model.
     */
    private val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    private val weatherInformationState = _weatherInformationState.asStateFlow()
    /**
     * Replaced wholesale, never merged, by updateSyncProgressView and clearSyncProgressStates.
     */
    private val _syncProgessViewState = MutableStateFlow(SyncProgressState())
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    suspend fun moveDocumentToAttachmentDirectory(
        documentInfo: DocumentInfo
    ): DocumentInfo {
        val fileStorage = fileDependenciesHelper.fileStorage
        val attachmentsDirectory = fileStorage.getFilesDir()
        // The epoch-second suffix keeps repeated picks of the same document apart, e.g. "report"
        // at second 42 becomes "report-42"; two moves of the same name within one second produce
        // the same name.
        val fileName = "${documentInfo.fileName}-${Clock.System.now().epochSeconds}"
        val destinationAttachmentFilePath =
            "$attachmentsDirectory${FILE_PATH_SEPARATOR}$fileName.${documentInfo.fileExtension}"
        // The copy runs in viewModelScope and is awaited at once, so this function suspends until
        // it finishes, and an exception from the copy is rethrown at await.
        val deferredCopy = viewModelScope.async {
            copyDocumentToAttachmentDirectory(
                fileStorage,
                documentInfo,
                destinationAttachmentFilePath
            )
        }
        deferredCopy.await()
        // Built only after the copy completes; the extension is kept, while the path and name are
        // the new timestamped ones.
        return DocumentInfo(destinationAttachmentFilePath, fileName, documentInfo.fileExtension)
    }
    

    // SyncProgressListenerInterface Methods
    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    ) {
        // Each argument is optional, and a null one leaves its state untouched.
        syncProgressViewState?.let { progressState ->
            _syncProgessViewState.update { progressState }
        }
        syncSnackbarState?.let { state ->
            if (state.isOptionalFailure()) {
                _domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            text = state.getSnackBarMessage(),
                            type = SnackbarType.WARNING,
                            isActionRequired = true
                        )
                    )
                }
            }
        }
        syncStatus?.let { status ->
            when (status) {
                // On completion the item is looked up again by id, and a null result is treated as
                // the item having been removed from the server.
                SyncStatus.COMPLETE -> {
                    val completeDomainItem =
                        domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
                    if (completeDomainItem == null) {
                        dialogDelegate.showActivityRemovedFromServerDialog()
                    }
                }
                else -> {}
            }
        }
    }

    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        _syncProgessViewState.update { syncProgressState }
    }

    /**
     * Returns false when no visible page exists at pageIndex.
     */
    fun shouldShowWeatherWidget(pageIndex: Int): Boolean =
        domainItemUiState.value.attributes.getVisiblePageAtIndex(pageIndex)?.hasWeatherField
            ?: false


    /**
     * Guards run in order: connectivity, then fine or coarse location permission, then an earlier
     * success, then a usable location; any failed guard returns without changing state.
     */
    @Suppress("ReturnCount")
    suspend fun retrieveWeatherInfo(pageIndex: Int) {
        // check connectivity, without network connection we can't retrieve weather information
        if (!connectivityUtil.isConnected().value) return

        // check to make sure the location permissions have been approved by the user
        val hasLocationPermission = permissionsController.isPermissionGranted(Permission.LOCATION)
        if (!hasLocationPermission &&
            !permissionsController.isPermissionGranted(Permission.COARSE_LOCATION)
        ) return

        // check if the weather data has already been updated successfully
        if (weatherInformationState.value.wasUpdatedSuccessfully) return

        val latestLocation = locationManager.getLatestLocation() ?: return
        val positionData = latestLocation.data ?: return
        // Only the last position entry is used; an empty list returns.
        val metaData = positionData.lastOrNull() ?: return
        // x is used as longitude and y as latitude, as the mapping below shows.
        val x = metaData.x
        val y = metaData.y
        if (x == null || y == null) return

        val local = LocalWeatherLocation(
            latitude = y,
            longitude = x
        )
        // A null result returns before wasUpdatedSuccessfully is set, so a later call tries again.
        val retrievedWeatherData: LocalWeatherData =
            getWeatherInformationForLocation(local, true) ?: return

        _weatherInformationState.update {
            it.copy(
                wasUpdatedSuccessfully = true,
                weatherData = retrievedWeatherData,
                errorMessage = null,
                updatedWeatherData = retrievedWeatherData
            )
        }

        // The flag is always true here because it was just set; in edit mode the function returns,
        // so the snackbar below appears only when creating.
        if (isCreate) updateWeatherFields(
            pageIndex,
            retrievedWeatherData,
            weatherInformationState.value.wasUpdatedSuccessfully
        ) else return

        // Replaces any snackbar state already present, including a sync warning.
        _domainItemUiState.update {
            it.copy(
                snackbarState = SnackbarState(
                    stringResource = SharedRes.strings.weather_data_recorded,
                    type = SnackbarType.WEATHER_INFO
                ),
            )
        }
    }


}
