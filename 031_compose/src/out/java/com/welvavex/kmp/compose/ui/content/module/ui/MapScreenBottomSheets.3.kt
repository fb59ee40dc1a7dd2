/*
 * Hosts three map bottom sheets that pass user actions on to a MapViewModel. AttachmentsSheetMain
 * wraps AttachmentsSheet. It turns each attachment event into a coroutine, launched in the
 * caller's scope, that calls the matching view-model action. AdvancedLocationBottomSheet and
 * BaseMapSelectionBottomSheet each place their content in a transparent BottomSheetScaffold with
 * an empty body, driven by a scaffold state and peek height that the caller owns. The location
 * sheet reads compass data from the view model's ui state, while the base map sheet pushes layer
 * choices back to the view model and refills a local legend list from it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.screenWidthDp
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * Callers own the sheet state and the scope. onNavigateForResult is handed on to the scanner
 * calls, and onSelect and onClose are passed through to AttachmentsSheet.
 */
@Suppress("ParamsComparedByRef")
@Composable
fun AttachmentsSheetMain(
    scope: CoroutineScope,
    attachmentsSheetState: SheetState,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    onSelect: () -> Unit,
    onClose: () -> Unit
) {
    // Starts at ActivityAttachmentDocument, and nothing in this function reassigns it, so
    // AttachmentsSheet receives that target from here.
    val attachmentTarget = remember { mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument) }
    // Remembered with no keys, so the handler keeps the scope, view model and onNavigateForResult
    // captured on first composition; later recompositions with new arguments still use that first
    // lambda.
    val onUiEvent = remember {
        mutableStateOf<(AttributeEditorUiEvent) -> Unit>({ event: AttributeEditorUiEvent ->
            scope.launch {
                // Each event runs in its own launched coroutine, so suspending view-model calls
                // such as the scanners do not block the caller; event types not listed fall
                // through to the empty else branch.
                when (event) {
                    is AttributeEditorUiEvent.OnDocumentCameraFromWorkItem -> {
                        mapViewModel.takeActivityPicture()
                    }
                    is AttributeEditorUiEvent.OnDocumentFilesFromWorkItem -> {
                        mapViewModel.selectActivityFiles()
                    }
                    is AttributeEditorUiEvent.OnDocumentDelete -> {
                        mapViewModel.deleteActivityAttachment(event.document)
                    }
                    is AttributeEditorUiEvent.OnDocumentDownloadOrLaunch -> {
                        // Documents whose activitySubject is ProjectDocument are ignored here; a
                        // document with any other subject is downloaded or launched.
                        if (event.document.activitySubject != DocumentSubject.ProjectDocument) {
                            mapViewModel.downloadOrLaunchActivityDocument(event.document)
                        }
                    }
                    is AttributeEditorUiEvent.OnDocumentScanPdfFromWorkItem -> {
                        // onNavigateForResult is passed on to the scanner; both the work-item scan
                        // event and the activity scan event reach performActivityScanner.
                        mapViewModel.performActivityScanner(onNavigateForResult)
                    }
                    is AttributeEditorUiEvent.OnActivityItemDocumentCameraClicked -> {
                        // Activity item events use the ActivityItem variants of the view-model
                        // calls, kept separate from the activity-level calls.
                        mapViewModel.takeActivityItemPicture()
                    }
                    is AttributeEditorUiEvent.OnActivityItemDocumentScanPdfClicked -> {
                        mapViewModel.performActivityItemScanner(onNavigateForResult)
                    }
                    is AttributeEditorUiEvent.OnActivityItemDocumentSelectFilesClicked -> {
                        mapViewModel.selectActivityItemFiles()
                    }
                    is AttributeEditorUiEvent.OnActivityDocumentCameraClicked -> {
                        // Same call as the work-item camera event, so both event types take an
                        // activity picture.
                        mapViewModel.takeActivityPicture()
                    }
                    is AttributeEditorUiEvent.OnActivityDocumentScanPdfClicked -> {
                        mapViewModel.performActivityScanner(onNavigateForResult)
                    }
                    is AttributeEditorUiEvent.OnActivityDocumentSelectFilesClicked -> {
                        mapViewModel.selectActivityFiles()
                    }
                    else -> {}
                }
            }
        })
    }

    // onClose is wrapped in a new lambda that simply forwards to the caller's onClose.
    AttachmentsSheet(
        attachmentSheetState = attachmentsSheetState,
        showProjectDocuments = mapViewModel.showProjectDocuments.value,
        activityDocumentTarget = attachmentTarget.value,
        onUiEvent = onUiEvent.value,
        onSelect = onSelect,
        onClose = { onClose() }
    )
}

/**
 * The caller supplies the scaffold state and peek height, and onHideBottomSheet is passed into the
 * sheet content so it can close the sheet.
 */
@Suppress("ParamsComparedByRef")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedLocationBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {
    // Logs which bottom sheet content the view model currently selects, each time this function
    // composes.
    info("AdvancedLocationBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    val mapViewModelState = mapViewModel.uiState.value
    // Precondition: uiState must hold a CommonMapUiState, because any other type makes this cast
    // throw ClassCastException during composition.
    val mapViewState = mapViewModelState as CommonMapUiState
    // Collecting the compass flow as state makes the sheet recompose on each new emission, and the
    // latest value is passed on as locationFlow.
    val compassInfo = mapViewState.compassInfoFlow.collectAsState()
    // The empty drag handle, the empty body and the transparent container leave only the sheet
    // content drawn; the trailing empty lambda fills the content's last parameter.
    BottomSheetScaffold(
        modifier = Modifier.fillMaxWidth(),
        sheetContent = {
            AdvancedLocationSheetContent(
                peekHeight = peekHeight,
                onHideBottomSheet = onHideBottomSheet,
                locationFlow = compassInfo.value,
                locationCallback = {
                    info("Location callback invoked: $it")
                },
                showPosition = true,
                showRtkPosition = false
            ) { }
        },
        sheetPeekHeight = peekHeight,
        scaffoldState = scaffoldState,
        sheetDragHandle = {
        },
        containerColor = Color.Transparent,
        content = {

        }
    )
}

/**
 * Each layer pick updates the view model's layer settings and then reloads the legends shown in
 * the sheet.
 */
@Suppress("ParamsComparedByRef")
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun BaseMapSelectionBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {
    // Logs the view model's current bottom sheet content on each composition.
    info("BaseMapSelectionBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    // sheetMaxWidth lets the sheet span the full screen width, while the inner content caps itself
    // at the computed width.
    BottomSheetScaffold (
        modifier = Modifier.fillMaxWidth(),
        sheetContent = {
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                // LocalWindowInfo gives the container size in pixels, so the current density
                // converts it to dp before it is compared with the 600.dp breakpoint; the window
                // width is used, not this box's constraints.
                val screenWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
                // Container widths above 600.dp limit the sheet to 40 percent. For example, 1000.dp
                // gives 400.dp and 500.dp gives the full 500.dp.
                val width = if (screenWidth > 600.dp) screenWidth * .4f else screenWidth

                // The legend list lives only in this composition and starts empty, so no legends
                // show until the first layer selection.
                val legendList = remember { mutableStateListOf<String>() }

                BaseMapSelectionSheetContent(
                    baseMapLayersFlow = mapViewModel.getBaseMapLayersForUi(),
                    legendsFlow = legendList,
                    modifier = Modifier
                        .widthIn(max = width)
                        .fillMaxWidth(),
                    onLayerCallback = {
                        mapViewModel.updateLayerSelectionSettings(it)
                        legendList.clear()
                        mapViewModel.getLayersLegend().forEach {
                            // The list is cleared just before this loop, so after each selection
                            // it holds only the legends returned for the new settings and none
                            // from earlier picks.
                            legendList.add(it)
                        }
                    }
                )
            }
        },
        sheetPeekHeight = peekHeight,
        scaffoldState = scaffoldState,
        sheetMaxWidth = screenWidthDp().dp,
        sheetDragHandle = {
            info("BottomSheetScaffold topBar called")
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(Res.string.select_base_map),
                        style = TypeScale.headline.small,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier
                            .padding(start = spacing.zero, top = spacing.xXs)
                            .semantics { heading() }
                    )
                },
                actions = {
                    IconButton(
                        modifier = Modifier.padding(start = spacing.zero, end = spacing.zero),
                        onClick = {
                            onHideBottomSheet()
                        }
                    ) {
                        // The close icon carries its own test tag and calls onHideBottomSheet,
                        // leaving the hiding to the caller rather than acting on scaffoldState
                        // here.
                        Icon(
                            modifier = Modifier.testTag(TestTags.BASE_MAP_SHEET_CLOSE_ICON),
                            imageVector = WelvavexIcons.TaskCancel,
                            contentDescription = "Close",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainer,
                    titleContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
                modifier = Modifier.semantics { testTagsAsResourceId = true
                    // testTagsAsResourceId exposes the test tags in this subtree as Android
                    // resource ids for UI automation tools, and the bar itself carries the
                    // back-icon tag.
                    testTag = TestTags.BASE_MAP_SHEET_BACK_ICON
                }
            )
        },
        containerColor = Color.Transparent,
        content = {

        }
    )
}
