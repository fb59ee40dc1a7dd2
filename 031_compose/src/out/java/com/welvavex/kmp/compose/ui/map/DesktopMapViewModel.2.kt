/*
 * Desktop map view model built on the shared MapViewModel. It receives its dependencies through
 * the constructor, but keeps only platformMapUiState as a public property. User preferences are
 * pulled lazily from Koin. The class adds two small helpers that route through inherited map
 * operations: one forwards a domain item's level to level selection, the other reloads saved query
 * layers into the graphic overlay.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import javafx.scene.paint.Color
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The superclass is built with no arguments, so none of these parameters reaches MapViewModel
 * through this call. Only platformMapUiState is declared val, and it defaults to a fresh
 * DesktopMapUiState when the caller omits it.
 */
class DesktopMapViewModel(
    globalDataRepository: GlobalDataRepositoryInterface,
    repository: MapRepository,
    unityLocationManager: UnityLocationManagerInterface,
    domainItemRepository: DomainItemRepositoryInterface,
    domainItemDataHelper: DomainItemDataHelperInterface,
    createDomainItemHelper: CreateDomainItemHelperInterface,
    workflowRepository: WorkflowRepositoryInterface,
    configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    faultRecordId: Long?,
    domainItemDialogDelegate: DomainItemDialogDelegate,
    delegate: CreatableClassificationSheetDelegate,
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
    effectsFlow: MutableSharedFlow<DomainItemEffect>,
    topAppBarStateHolder: TopAppBarStateHolder,
    searchManager: SearchManager,
    navigateToCameraRoute: String?,
    applicationRepository: ApplicationRepositoryInterface
) : MapViewModel(), KoinComponent {

    /**
     * Resolved through Koin's inject delegate, which is lazy: the lookup happens on first access,
     * so a missing binding fails then rather than at construction.
     */
    val userPreferences: PrefUtilsInterface by inject()

    /**
     * Starts as null, so every reader must handle the case where no JavaFX color has been assigned
     * yet.
     */
    var lightblue: Color? = null

    /**
     * A kotlinx.coroutines Mutex is not reentrant: a coroutine already holding it must not lock it
     * again, or it suspends forever.
     */
    val mutex = Mutex()

    fun updateExistingDomainItemFacilityAndLevelId(domainItemId: Long) {
        // If getDomainItemLevelId returns null for this id, nothing happens; otherwise the id is
        // passed straight to levelSelectedEvent.
        getDomainItemLevelId(domainItemId)?.let { levelSelectedEvent(it) }
    }

    /**
     * Passes shouldClearExisting = true, so existing saved-query items are cleared rather than
     * appended before the MapGeometry is returned.
     */
    private suspend fun loadSavedQueryLayers(): MapGeometry {
        return addSavedQueryItemsToGraphicOverlay(shouldClearExisting = true)
    }
}
