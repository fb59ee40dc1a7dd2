package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.util.info
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json


/**
 * These getters only read State.value. When they are called during composition, that read is what
 * registers the caller for recomposition.
 */
fun getAssetListUiState(assetListUiStateDelegate: State<AssetItemListViewState>) = assetListUiStateDelegate.value

fun getFeatureItemsByLayerName(featureItemsByLayerNameDelegate: State<Map<String, QueryResultState>>) =
    featureItemsByLayerNameDelegate.value


//Top AppBar
fun getModuleViewState(stateDelegate: State<ModuleViewState>) = stateDelegate.value
fun getTopAppBarState(topAppBarUiStateDelegate: State<TopAppBarState>) =
    topAppBarUiStateDelegate.value

private fun getSyncProgressState(syncProgressViewStateDelegate: State<SyncProgressState>) =
    syncProgressViewStateDelegate.value

/**
 * Dialogs
 */
private fun getShowBarcodeNotAvailableDialog(showBarcodeNotAvailableDialogDelegate: MutableState<Boolean>) =
    showBarcodeNotAvailableDialogDelegate.value

fun setShowBarcodeNotAvailableDialog(
    showBarcodeNotAvailableDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    showBarcodeNotAvailableDialogDelegate.value = value
}

private fun getFilterNeedsConnectionDialog(filterNeedsConnectionDialogDelegate: MutableState<Boolean>) =
    filterNeedsConnectionDialogDelegate.value

fun setFilterNeedsConnectionDialog(
    filterNeedsConnectionDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    filterNeedsConnectionDialogDelegate.value = value
}

private fun getActionNeedsConnectionDialog(actionNeedsConnectionDialogDelegate: MutableState<Boolean>) =
    actionNeedsConnectionDialogDelegate.value

fun setActionNeedsConnectionDialog(
    actionNeedsConnectionDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    actionNeedsConnectionDialogDelegate.value = value
}

private fun getSyncAlreadyInProgressDialog(syncAlreadyInProgressDialogDelegate: MutableState<Boolean>) =
    syncAlreadyInProgressDialogDelegate.value

fun setSyncAlreadyInProgressDialog(
    syncAlreadyInProgressDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    syncAlreadyInProgressDialogDelegate.value = value
}

private fun getDocumentsState(documentsUiStateDelegate: State<DocumentsState>) =
    documentsUiStateDelegate.value

fun handleDocumentResult(
    onNavigate: (String) -> Unit,
    moduleViewModel: ModuleViewModel,
    documentResult: DocumentResult
) {
    when (documentResult.gallerySelectionMode) {
        GallerySelectionMode.SINGLE -> {
            // Single mode uses only the first document. With an empty list nothing is navigated
            // to.
            val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return

            // Serialize exifData to JSON and then encode for URL
            val exifDataJson = Json.encodeToString(
                MapSerializer(String.serializer(), String.serializer().nullable),
                documentInfo.exifData ?: emptyMap()
            )
            // The exif map becomes a JSON object and is URL-encoded so its quotes, braces and
            // separators survive as a single query value. A null map is sent as "{}", and entries
            // with null values stay as JSON null.
            val encodedExifData = exifDataJson.encodeURLParam()
            onNavigate(
                "/documents-properties-view"
                    .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
                    .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
                    .addQueryParamToRoutePath(
                        "FOLDER_ID",
                        moduleViewModel.documentsUiState.value.currentFolderId.toString()
                    )
                    .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
                    .addQueryParamToRoutePath(
                        "DOCUMENT_TYPE",
                        documentResult.cameraDocumentType.toString()
                    )
                    .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
            )
        }

        GallerySelectionMode.MULTIPLE -> {
            // Multiple mode hands the whole list to the view model in one event, even when the
            // list is empty. No navigation happens here.
            moduleViewModel.raiseEvent(
                ModuleViewEvents.UploadMultipleDocuments(
                    documentsInfo = documentResult.documentsInfo
                )
            )
        }
    }
}

private fun onBarcodeScanned(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    stateDelegate: State<ModuleViewState>,
    value: String
) {
    info("Barcode scanned result: $value")
    // The drill-down titles are a snapshot taken when the scan arrives. Which feature helper
    // supplies them depends on whether the map tab is selected at that moment.
    moduleViewModel.raiseEvent(
        ModuleViewEvents.OnBarcodeValueReceivedEvent(
            barcodeValue = value,
            drillDownNavTitles = getIdentifyFeaturesHelper(
                moduleViewModel = moduleViewModel, mapViewModel = mapViewModel,
                isBottomBarMapTabSelected = getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal
            ).drillDownNavTitles.value
        )
    )
}

fun ignoreString(value: String) = Unit // No-op handler that ignores the given value.

private fun mapEnabled(state: ModuleViewState, moduleViewModel: ModuleViewModel): Boolean {
    // The map accepts input only while the bottom sheet is empty or shows a domain item header,
    // and neither the domain item dialog nor the create feature dialog is open.
    return (state.bottomSheetContent == BottomSheetContent.None ||
            state.bottomSheetContent is BottomSheetContent.DomainItemHeader) &&
            moduleViewModel.domainItemDialogDelegate.dialogState.value == null &&
            moduleViewModel.createFeatureDialogDelegate.dialogState.value == null
}

fun handleUploadDocumentResult(moduleViewModel: ModuleViewModel, documentResult: DocumentResult) {
    when (documentResult.gallerySelectionMode) {
        GallerySelectionMode.SINGLE -> {
            // Only single selection starts an upload here, using the first document. Multiple
            // selection, and an empty single selection, do nothing.
            val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
            moduleViewModel.raiseEvent(
                ModuleViewEvents.UploadDocument(
                    documentInfo.fullPath,
                    documentInfo.fileName,
                    documentInfo.fileExtension
                )
            )
        }

        else -> Unit
    }
}

/**
 * Helper function to read the top app bar UI state.
 */
private fun readTopAppBarState(topAppBarUiStateDelegate: State<TopAppBarState>): TopAppBarState {
    return topAppBarUiStateDelegate.value
}

/**
 * Reads the DocumentsState from the provided delegate.
 */
private fun readDocumentsState(documentsUiStateDelegate: State<DocumentsState>): DocumentsState {
    return documentsUiStateDelegate.value
}

/**
 * Helper function to read the current navigation route.
 */
private fun readCurrentRoute(currentRouteDelegate: State<String?>): String? {
    return currentRouteDelegate.value
}

/**
 * Helper function to raise a ModuleViewEvent.
 */
private fun raiseModuleViewEvent(
    moduleViewModel: ModuleViewModel,
    moduleViewEvents: ModuleViewEvents
) {
    moduleViewModel.raiseEvent(moduleViewEvents)
}

@Composable
private fun moduleViewTopBar(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    stateDelegate: State<ModuleViewState>,
    topAppBarUiStateDelegate: State<TopAppBarState>,
    documentsUiStateDelegate: State<DocumentsState>,
    currentRouteDelegate: State<String?>
) {
    // Reading each State's value here subscribes this composable, so a change to any of these
    // states recomposes the top bar.
    val state = getModuleViewState(stateDelegate)

    val uiState = readTopAppBarState(topAppBarUiStateDelegate)

    val documentsState = readDocumentsState(documentsUiStateDelegate)

    // With no current route, the top bar is laid out as if the module split view route were
    // showing.
    val currentRoute = readCurrentRoute(currentRouteDelegate)
        ?: "/module-split-view/{domainItemId}?"

    val moduleSplitContent = getModuleViewState(stateDelegate).moduleSplitContent

    // Tab selection is matched by enum ordinal, so the bottom bar's tab indices must follow the
    // declaration order of ModuleViewScreens.
    val isBottomBarMapTabSelected =
        getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal

    // This re-reads the selected tab on every call rather than capturing it once, so TopBarView
    // gets the query result for the tab active when it asks.
    val assetQueryResult = {
        getAssetQueryResult(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            isBottomBarMapTabSelected = getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal
        )
    }

    // Pass a lambda to calculate the size each time it's called by TopBarView
    val drillDownNavTitlesSize = {
        getIdentifyFeaturesHelper(
            moduleViewModel = moduleViewModel, mapViewModel = mapViewModel,
            isBottomBarMapTabSelected = getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal
        ).drillDownNavTitles.value.size
    }
    // This only forwards events to the view model. TopBarView never touches the view model
    // directly.
    val onViewEvent: (ModuleViewEvents) -> Unit = { event ->
        raiseModuleViewEvent(moduleViewModel = moduleViewModel, moduleViewEvents = event)
    }

    // --- Call TopBarView with prepared parameters ---

    TopBarView(
        state = state,
        uiState = uiState,
        documentsState = documentsState,
        currentRoute = currentRoute,
        moduleSplitContent = moduleSplitContent,
        isBottomBarMapTabSelected = isBottomBarMapTabSelected,
        assetQueryResult = assetQueryResult,
        drillDownNavTitlesSize = drillDownNavTitlesSize,
        onViewEvent = onViewEvent
    )
}
