/*
 * Adds desktop-only behaviour to the shared map view model it extends, forwarding every
 * constructor dependency to it unchanged. Compass guidance is switched on only in advance-locate
 * mode and needs a destination geometry that can be projected to a centre point; otherwise the
 * user gets a warning snackbar. A private setup routine watches layer loading, item lists and map
 * mode to zoom to the listed items, and reloads saved-query layers on each base-map change. The
 * last viewpoint lives in platformMapUiState, which callers save and reset.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.map.compass.DesktopCompassEventListener
import com.welvavex.kmp.compose.ui.map.compass.Location
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.storage.FileDependenciesHelperInterface
import javafx.scene.paint.Color
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * platformMapUiState defaults to a fresh DesktopMapUiState per view model, so a saved viewpoint is
 * kept only while the same instance or an injected state object is reused.
 */
class DesktopMapViewModel(
    globalDataRepository: GlobalDataRepositoryInterface,
    mapRepository: MapRepository,
    unityLocationManager: UnityLocationManagerInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    domainItemDataHelper: DomainItemDataHelperInterface,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    workflowRepository: WorkflowRepositoryInterface,
    configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    selectedId: Long?,
    domainItemDialogDelegate: DomainItemDialogDelegate,
    creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    executeDomainItemActionCommand: ExecuteDomainItemActionCommandInterface,
    attachmentRepository: AttachmentRepositoryInterface,
    filterConfigHelper: FilterConfigHelperInterface,
    val platformMapUiState: DesktopMapUiState = DesktopMapUiState(),
    documentsFileDelegate: DocumentsFileDelegate,
    barcodeDelegate: BarcodeDelegate,
    fileDependenciesHelper: FileDependenciesHelperInterface,
    snackbarUtil: SnackbarUtil,
    analytics: AnalyticsInterface,
    connectivityUtil: ConnectivityUtil,
    sharedFlow: MutableSharedFlow<Any?>,
    topAppBarStateHolder: TopAppBarStateHolder,
    searchManager: SearchManager,
) : MapViewModel(
    globalDataRepository = globalDataRepository,
    locationManager = unityLocationManager,
    domainItemRepository = domainItemRepository,
    domainItemDataHelper = domainItemDataHelper,
    createDomainItemHelper = createDomainItemHelper,
    workflowRepository = workflowRepository,
    configurableDomainItemHelper = configurableDomainItemHelper,
    selectedId = selectedId,
    domainItemDialogDelegate = domainItemDialogDelegate,
    creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
    executeDomainItemActionCommand = executeDomainItemActionCommand,
    attachmentRepository = attachmentRepository,
    filterConfigHelper = filterConfigHelper,
    documentsFileDelegate = documentsFileDelegate,
    barcodeDelegate = barcodeDelegate,
    fileDependenciesHelper = fileDependenciesHelper,
    snackbarUtil = snackbarUtil,
    analytics = analytics,
    sharedFlow = sharedFlow,
    connectivityUtil = connectivityUtil,
    topAppBarStateHolder = topAppBarStateHolder,
    mapRepository = mapRepository,
    searchManager = searchManager,
) {
    var lightblue: Color? = null

    val mutex = Mutex()

    // Holds at most one listener; a new registration replaces the reference and unregistering sets
    // it to null.
    private var compassSensorEventListener: DesktopCompassEventListener? = null

    // Nothing happens when the item has no level id; otherwise the level-selection event runs as
    // if the user had picked that level.
    fun updateExistingDomainItemFacilityAndLevelId(domainItemId: Long) {
        getDomainItemLevelId(domainItemId)?.let {
            levelSelectedEvent(
                levelId = it
            )
        }
    }

    // Passes shouldClearExisting = true on every call and hands back the overlay's MapGeometry
    // result.
    private suspend fun loadSavedQueryLayers(): MapGeometry {
        return addSavedQueryItemsToGraphicOverlay(shouldClearExisting = true)
    }

    // The StateFlow returned by stateIn is discarded and serves only to keep the combine running.
    // With SharingStarted.Eagerly, collection starts at once in viewModelScope and lasts as long
    // as that scope.
    private fun setupZoomToExtentForDomainItemMapMode() {
        // Combine emits only after each of the four flows has produced a value. It then
        // re-evaluates whenever any of them changes.
        combine(
            mapLayersLoaded,
            uiState.value.filteredDomainItemList,
            uiState.value.childDomainItems,
            uiState.value.mapMode
        ) { layersLoaded, filteredDomainItemList, childDomainItems, mapMode ->
            if (layersLoaded && mapMode == MapMode.DOMAIN_ITEM_MODE) {
                // Filtered items and child items are joined into one list. For example, 3 filtered
                // items and 2 children give one extent call covering all 5.
                zoomToExtent(filteredDomainItemList + childDomainItems)
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )

        viewModelScope.launch {
            // collectLatest cancels a saved-query load still running when another base map is
            // selected, so only the newest selection's load finishes. The returned geometry is
            // ignored.
            selectedBaseMap.collectLatest {
                loadSavedQueryLayers()
            }
        }
    }

    // Registering needs both register = true and advance-locate mode. Any other combination,
    // including register = true in a different mode, clears the listener.
    override suspend fun registerCompassEventListener(register: Boolean) {
        if (register && uiState.value.mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
            // A null destination or a failed projection returns early with a warning snackbar. In
            // that case the existing listener is left as it is.
            val destinationLocation = getLocation(uiState.value.destinationLocation)
                ?: return _snackBarState.update {
                    SnackbarState(
                        messageRes = SharedRes.strings.missing_destination_geometry,
                        snackbarType = SnackbarType.WARNING,
                    )
                }
            // The listener gets viewModelScope, so its work is tied to the view model's lifetime.
            // Each compass reading is written straight into the UI state's compassInfo.
            compassSensorEventListener = DesktopCompassEventListener(
                scope = viewModelScope,
                unityManager = locationManager,
                destination = destinationLocation,
                onEvent = { compassInfo ->
                    uiState.value.compassInfo.value = compassInfo
                }
            )
        } else {
            info(message = "UnRegistering compass listener")
            compassSensorEventListener = null
        }
    }

    private fun getLocation(
        destinationLocation: MapGeometry?
    ): Location? {
        // No destination yields null, which the caller reports as missing destination geometry.
        destinationLocation ?: return null

        // The destination is projected to INTERNAL_SPATIAL_REFERENCE before its centre is read. A
        // null projection also yields null.
        val projectGeometry = mapRepository.mapHelperInterface.project(
            destinationLocation,
            INTERNAL_SPATIAL_REFERENCE
        ) ?: return null

        // Location takes the centre's y before its x
        return Location(
            projectGeometry.centre.y,
            projectGeometry.centre.x
        )
    }

    // Overwrites any previously saved extent. Only one viewpoint is kept at a time.
    fun saveLastViewPoint(extent: MapGeometry) {
        platformMapUiState.lastSavedViewPoint = extent
    }

    // Clears the saved viewpoint, so the next read of lastSavedViewPoint sees null until
    // saveLastViewPoint runs again.
    override fun resetLastSavedPoint() {
        platformMapUiState.lastSavedViewPoint = null
    }

    companion object
}
