/*
 * Private helpers for the module screen that turn UI callbacks into ModuleViewModel events or
 * route strings. Most take the view model and either raise a ModuleViewEvents value or build a
 * route that goes to an onNavigate callback. Camera and gallery results branch on the gallery
 * selection mode. Bottom-sheet and expandable-list requests are split between dedicated Navigators
 * and the general onNavigate. Several helpers test the map tab by comparing selectedTabIndex with
 * ModuleViewScreens.MAP.ordinal, so they depend on that enum's declaration order.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

private fun mapEnabled(
    moduleViewState: ModuleViewState,
    moduleViewModel: ModuleViewModel
): Boolean {
    // The map is enabled only when no bottom sheet is open or the open sheet is a
    // DomainItemHeader, and both dialog delegates hold a null state; any open dialog disables it.
    return (moduleViewState.bottomSheetContent == BottomSheetContent.None || moduleViewState.bottomSheetContent is BottomSheetContent.DomainItemHeader) && moduleViewModel.domainItemDialogDelegate.dialogState.value == null && moduleViewModel.createFeatureDialogDelegate.dialogState.value == null
}

private fun onTextChange(
    it: String
) {
    // Text changes are ignored here.
}

private fun onCameraDocumentResult(
    onNavigate: (String) -> Unit,
    moduleViewModel: ModuleViewModel,
    documentResult: DocumentResult
) {
    when (documentResult.gallerySelectionMode) {
        GallerySelectionMode.SINGLE -> {
            // Single mode reads only the first document; an empty list returns without navigating.
            val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
            // The EXIF map is serialized as a JSON object of string keys to nullable string
            // values, and a null exifData becomes an empty map.
            val exifDataJson = Json.encodeToString(
                MapSerializer(String.Companion.serializer(), String.Companion.serializer().nullable),
                documentInfo.exifData ?: emptyMap()
            )
            // The JSON is URL-encoded so its quotes, braces and commas can travel as one query
            // parameter value.
            val encodedExifData = encodeURLParam(exifDataJson)

            // Each addQueryParamToRoutePath call appends one key and value to the properties-view
            // route, which the single-document path then opens.
            val route = "/documents-properties-view".addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
                .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
                .addQueryParamToRoutePath("FOLDER_ID", moduleViewModel.documentsUiState.value.currentFolderId.toString())
                .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
                .addQueryParamToRoutePath("DOCUMENT_TYPE", documentResult.cameraDocumentType.toString())
                .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)

            onNavigate(route)
        }
        // Multiple documents skip the properties view and are handed to the view model as one
        // batch upload event.
        GallerySelectionMode.MULTIPLE -> {
            moduleViewModel.raiseEvent(ModuleViewEvents.UploadMultipleDocuments(documentResult.documentsInfo))
        }
    }
}

private fun onBarcodeScanned(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    stateDelegate: State<ModuleViewState>,
    it: String,
) {
    info("Barcode scanned result: $it")
    // The drill-down titles are read once, when the scan arrives. The helper that supplies them
    // depends on whether the map tab is selected at that moment.
    moduleViewModel.raiseEvent(
        ModuleViewEvents.OnBarcodeValueReceivedEvent(
            barcodeData = it,
            drillDownNavTitles = getIdentifyFeaturesHelper(
                moduleViewModel,
                mapViewModel,
                stateDelegate.value.selectedTabIndex == ModuleViewScreens.MAP.ordinal
            ).drillDownNavTitles.value
        )
    )
}

private fun onGalleryDocumentResult(moduleViewModel: ModuleViewModel, documentResult: DocumentResult) {
    when (documentResult.gallerySelectionMode) {
        GallerySelectionMode.SINGLE -> {
            // As in the camera path, an empty document list means nothing is uploaded.
            val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
            moduleViewModel.raiseEvent(
                ModuleViewEvents.UploadDocument(
                    documentPath = documentInfo.fullPath,
                    documentName = documentInfo.fileName,
                    fileExtension = documentInfo.fileExtension
                )
            )
        }
        GallerySelectionMode.MULTIPLE -> {
            // Multiple selections are not uploaded from here.
        }
    }
}

@Composable
private fun TopBarSection(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    stateDelegate: State<ModuleViewState>,
    topAppBarUiStateDelegate: State<TopAppBarState>,
    documentsUiStateDelegate: State<DocumentsState>,
    currentRouteDelegate: State<String?>
) {
    val uiState = stateDelegate.value
    val topAppBarUiState = topAppBarUiStateDelegate.value
    val documentsUiState = documentsUiStateDelegate.value
    // A null current route falls back to the module split view route pattern. The tab check reads
    // stateDelegate.value separately from uiState above.
    TopBarView(
        uiState = uiState,
        topAppBarUiState = topAppBarUiState,
        documentsUiState = documentsUiState,
        currentRoute = currentRouteDelegate.value ?: "/module-split-view/{domainItemId}?",
        moduleSplitContent = stateDelegate.value.moduleSplitContent,
        isBottomBarMapTabSelected = stateDelegate.value.selectedTabIndex == ModuleViewScreens.MAP.ordinal,
        getAssetQueryResult = remember(key1 = moduleViewModel, key2 = mapViewModel, key3 = stateDelegate) {
            {
                // These lambdas are remembered with the state holder as a key, not its value. Each
                // call therefore reads the current selectedTabIndex rather than the one seen when
                // the lambda was created.
                getAssetQueryResult(
                    moduleViewModel,
                    mapViewModel,
                    stateDelegate.value.selectedTabIndex == ModuleViewScreens.MAP.ordinal
                )
            }
        },
        drillDownNavTitleCount = remember(key1 = moduleViewModel, key2 = mapViewModel, key3 = stateDelegate) {
            {
                (getIdentifyFeaturesHelper(
                    moduleViewModel,
                    mapViewModel,
                    stateDelegate.value.selectedTabIndex == ModuleViewScreens.MAP.ordinal
                ).drillDownNavTitles.value).size
            }
        },
        moduleViewEvent = remember(key1 = moduleViewModel) {
            { event: ModuleViewEvents -> moduleViewModel.raiseEvent(event) }
        })
}

private fun onTabSelected(moduleViewModel: ModuleViewModel, it: Int) {
    // The raw tab index is forwarded to the view model unchanged.
    moduleViewModel.raiseEvent(ModuleViewEvents.TabSelected(it))
}

private fun onDocumentAddAction(
    scope: CoroutineScope,
    moduleViewModel: ModuleViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    onNavigate: (String) -> Unit,
    action: DocumentAddAction
) {
    // Every action except MARKUP_MAP becomes a DocumentUploadAction event.
    when (action) {
        DocumentAddAction.MARKUP_MAP -> {
            // Markup runs as a navigation that waits for its result.
            scope.launch {
                // The navigation runs in the given scope and suspends until the markup screen
                // returns a result.
                val result = onNavigateForResult("/markup-map")
                // Only a String result is treated as a route to open; null or any other type is
                // dropped.
                if (result is String) {
                    onNavigate(result)
                }
            }
        }
        else -> moduleViewModel.raiseEvent(ModuleViewEvents.DocumentUploadAction(action))
    }
}

private fun onDomainItemSelected(
    moduleViewModel: ModuleViewModel, item: DomainItemListDisplayItem
) {
    // Only the item's domainItemId is sent with the selection event.
    moduleViewModel.raiseEvent(
        ModuleViewEvents.DomainItemListSelectEvent(
            item.domainItemId
        )
    )
}

private fun onViewOnMap(
    moduleViewModel: ModuleViewModel, itemId: Long
) {
    // The item id is passed with its two other arguments left null.
    moduleViewModel.raiseEvent(
        ModuleViewEvents.ViewOnMapEvent(
            itemId,
            null,
            null
        )
    )
}

private fun onBottomSheetContent(
    bottomSheetNavigator: Navigator,
    moduleViewModel: ModuleViewModel,
    bottomSheetContent: BottomSheetContent
) {
    // For identify-features content, the bottom-sheet navigator first opens the expandable-list
    // route, popping back to its first entry. It then still falls through to ShowBottomSheet.
    if(bottomSheetContent is BottomSheetContent.IdentifyFeaturesContent)
        bottomSheetNavigator.navigate("/expandableList/{drillDownLevelId}",
            NavOptions(
                popUpTo = PopUpTo.First()))
    else if (bottomSheetContent is BottomSheetContent.MapLegendBottomSheetContent) {
        // The map legend appears as split content instead of a bottom sheet, so this case returns
        // before ShowBottomSheet.
        moduleViewModel.raiseEvent(ModuleViewEvents.SetModuleSplitContent(ModuleSplitContent.MapLegend))
        return
    }
    // All remaining content kinds, plus identify-features content after its navigation, are shown
    // as a bottom sheet.
    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(bottomSheetContent))
}

private fun onExpandableRoute(
    moduleViewModel: ModuleViewModel,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    route: String
) {
    // The route matches the expandable-list pattern regardless of its query string. Matching
    // routes are stored in the view model and opened in the asset list navigator.
    if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(route)) {
        // The route is recorded before navigating, so the view model already holds it when the
        // list navigator opens it.
        moduleViewModel.expandableViewCurrentRoute.value = route
        assetItemListViewNavigator.navigate(
            route = route
        )
    } else {
        // Any other route goes to the general navigation callback.
        onNavigate(route)
    }
}
