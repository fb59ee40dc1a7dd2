/*
 * Shows a map feature's detail header in a non-swipeable bottom sheet and layers up to three modal
 * sheets over it: attachments, creatable classifications and create-related-activity
 * classifications. Each modal sheet is governed by a saveable boolean flag that is passed to
 * DetailHeaderBottomSheetContent, which is where the flags can be switched on. The branches below
 * only turn them off. While a flag is true its sheet is composed. Setting it false removes the
 * sheet from composition, so hiding the sheet state first lets the close animation run before it
 * disappears.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Detail header bottom sheet: binds permissions, creates the sheet states and flags,
// and shows the attachments and classification sheets.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailHeaderBottomSheet(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    peekHeight: MutableState<Dp>,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    onBackWithResult: ((Any) -> Unit)?,
    onBack: () -> Unit,
    onActionSelected: (String) -> Unit
) {
    // Runs on every recomposition, ahead of the sheet state setup, with the permissions controller
    // owned by the view model's documents file delegate.
    BindEffect(mapViewModel.documentsFileDelegate.permissionsController)
    info("DetailHeaderBottomSheet called -- ${mapViewModel.bottomSheetContent.value}")
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps these open/closed flags across activity recreation, so a sheet that
    // was open is composed again afterwards.
    val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
    // The true argument is skipPartiallyExpanded, so these modal sheets open fully or stay hidden,
    // with no half-open stop.
    val attachmentsSheetState: SheetState = rememberModalBottomSheetState(true)
    val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }
    val showCreateRelatedActivityClassificationsSheet = rememberSaveable { mutableStateOf(false) }
    val creatableClassificationSheetState: SheetState = rememberModalBottomSheetState(true)
    // collectAsState makes this composable recompose whenever detailsHeaderState emits, handing
    // the latest header to the sheet content.
    val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value
    // Starts as true so the option is available right away. Plain remember means it resets to true
    // if the screen is recreated, and is then queried again.
    val isOpenInWebEnabled = remember {
        mutableStateOf(
            true
        )
    }
    // The Unit key runs this once per entry into composition, replacing the default with the
    // helper's answer.
    LaunchedEffect(Unit) {
        isOpenInWebEnabled.value =
            mapViewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
    }

    // Swiping is disabled and the drag handle is empty, so the sheet moves only through
    // scaffoldState. The transparent container and empty content mean the scaffold draws nothing
    // except the sheet. Reading peekHeight.value here recomposes the scaffold whenever that height
    // changes.
    BottomSheetScaffold(
        sheetContent = {
            DetailHeaderBottomSheetContent(
                scope,
                onBack,
                detailsHeader,
                mapViewModel,
                onNavigate,
                showAttachmentsSheet,
                attachmentsSheetState,
                showCreatableClassificationsSheet,
                creatableClassificationSheetState,
                showCreateRelatedActivityClassificationsSheet,
                onBackWithResult,
                onNavigateForResult,
                bottomSheetScope,
                onActionSelected,
                isOpenInWebEnabled
            )
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight.value,
        sheetDragHandle = {},
        sheetSwipeEnabled = false,
        containerColor = Color.Transparent,
        content = {}
    )
    if (showCreatableClassificationsSheet.value) {
        val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate =
            mapViewModel.creatableClassificationSheetDelegate
        val createDomainItemHelper = mapViewModel.createDomainItemHelper
        // The callback is keyed on the objects it captures, so it is rebuilt if any of them is
        // replaced.
        val onOpenCreatableClassificationSheet: (ActivityTypeDisplayItem) -> Unit = remember(
            scope,
            creatableClassificationSheetState,
            showCreatableClassificationsSheet,
            mapViewModel
        ) {
            { activityType ->
                scope.launch {
                    creatableClassificationSheetState.hide()
                }.also {
                    // This runs as soon as the hide coroutine is launched, not after it finishes.
                    // The sheet therefore leaves composition at once instead of animating out.
                    showCreatableClassificationsSheet.value = false
                }
                // Launched separately, so the selection handling does not wait for the sheet to
                // hide.
                scope.launch {
                    mapViewModel.identifyFeaturesHelper.onCreatableClassificationSelected(
                        activityType
                    )
                }
            }
        }
        val onDismissCreatableClassificationsSheet: () -> Unit = remember(
            scope,
            creatableClassificationSheetState,
            showCreatableClassificationsSheet
        ) {
            {
                // Here the flag is cleared only after hide() returns, inside the same coroutine,
                // so the close animation finishes before the sheet is removed.
                scope.launch {
                    creatableClassificationSheetState.hide()
                    showCreatableClassificationsSheet.value = false
                }
            }
        }
        creatableClassificationSheetDelegate.CreatableClassificationsSheet(
            createDomainItemHelper,
            creatableClassificationSheetState,
            onOpenCreatableClassificationSheet,
            onDismissCreatableClassificationsSheet,
            shouldBypassOpenExistingFormCheck = true
        )
    }

    // This helper comes from identifyFeaturesHelper, while the creatable classifications branch
    // above takes its helper directly from mapViewModel.
    if (showCreateRelatedActivityClassificationsSheet.value) {
        val creatableClassificationSheetDelegate = mapViewModel.creatableClassificationSheetDelegate
        val createDomainItemHelper =
            mapViewModel.identifyFeaturesHelper.createDomainItemHelper
        // Selecting a classification forwards its id but leaves the flag set. The sheet closes
        // only through onCRASheetDismissed.
        val onCRASelected: (String) -> Unit = remember(mapViewModel) {
            { classificationId: String ->
                mapViewModel.identifyFeaturesHelper.onCreateRelatedActivitySelected(classificationId)
            }
        }
        val onCRASheetDismissed = remember(showCreateRelatedActivityClassificationsSheet) {
            { showCreateRelatedActivityClassificationsSheet.value = false }
        }
        creatableClassificationSheetDelegate.CRAClassificationSheet(
            createDomainItemHelper,
            scope,
            onCRASelected,
            onCRASheetDismissed
        )
    }
    if (showAttachmentsSheet.value) {
        val onOpenMainBottomSheet: () -> Unit =
            remember(mapViewModel) { { mapViewModel.openMainBottomSheet() } }
        // Despite the name, this hides the attachments sheet and then clears its flag, in the same
        // order as the classification dismiss handler.
        val onAttachmentAdded: () -> Unit = remember(
            scope,
            showAttachmentsSheet,
            attachmentsSheetState
        ) {
            {
                scope.launch {
                    attachmentsSheetState.hide()
                    showAttachmentsSheet.value = false
                }
            }
        }
        AttachmentsSheetMain(
            scope,
            attachmentsSheetState,
            mapViewModel,
            onNavigateForResult,
            onOpenMainBottomSheet,
            onAttachmentAdded
        )
    }
}
