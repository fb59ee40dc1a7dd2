/*
 * Builds the content of a map screen's bottom sheets: a detail header for the selected object with
 * its action button, and a full-height modal sheet listing attachments for a selected hub item.
 * Both composables read MapViewModel's uiState value while composing and take caller-owned
 * MutableState flags and SheetStates, so showing a sheet means setting its flag and animating its
 * state inside a caller-supplied CoroutineScope. Header quick actions either open the attachments
 * sheet or navigate through onNavigate, and the action area hands off to proceedForAction or
 * onActionSelected.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.SingleAction
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Fills a bottom sheet column with the selected object's header and, beneath it, one action
 * button; any complete tap on the column calls onBack. If detailsHeader is null, neither the
 * header nor any action button is drawn.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.DetailHeaderBottomSheetContent(
    scope: CoroutineScope,
    onBack: () -> Unit,
    detailsHeader: DetailsHeader?,
    mapViewModel: MapViewModel,
    onNavigate: (String) -> Unit,
    showAttachmentsSheet: MutableState<Boolean>,
    attachmentsSheetState: SheetState,
    showCreatableClassificationsSheet: MutableState<Boolean>,
    creatableClassificationSheetState: SheetState,
    showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
    onBackWithResult: (String?) -> Unit,
    onNavigateForResult: (String, String) -> Unit,
    bottomSheetScope: CoroutineScope,
    onActionSelected: (DomainItem) -> Unit,
    isOpenInWebEnabled: MutableState<Boolean>
) {
    // The tap-to-go-back gesture lives on the whole column, so taps on empty space below the
    // header also call onBack.
    Column(
        modifier = Modifier
            .fillMaxSize() // Take up the full size
            .pointerInput(Unit) {
                // requireUnconsumed = false lets this handler see a down even when a child already
                // consumed it. waitForUpOrCancellation returns null if the pointer leaves the
                // bounds or a change is consumed, and in that case onBack is not called.
                awaitEachGesture {
                    // Wait for the very first touch down
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Wait for the touch to be lifted
                    val up = waitForUpOrCancellation()

                    // Check if the up event is valid (i.e., the finger was lifted while on the surface)
                    if (up != null) {
                        // A complete tap (press and release) occurred. Call the back action.
                        scope.launch { onBack() }

                        // Consume the event to prevent it from propagating to the sheet's drag logic
                        down.consume()
                        up.consume()
                    }
                }
            },
        verticalArrangement = Arrangement.Top, // Place header at the top
        horizontalAlignment = Alignment.Start
    ) {

        // The header is always drawn with a close button here, whatever closeButton value the
        // caller passed in.
        detailsHeader?.copy(
            closeButton = true
        )?.let {
            // The domain item data is fetched on every recomposition. When it is null,
            // excludedActions is null rather than an empty set.
            val data: DomainItemData? = mapViewModel.getDomainItemData()
            DetailsHeaderView(
                data = it,
                excludedActions = data?.let { d -> getExcludedActions(d) },
                isOpenInWebEnabled = isOpenInWebEnabled.value,
                onQuickActionItemTapped = remember(
                    mapViewModel,
                    onNavigate,
                    scope,
                    showAttachmentsSheet,
                    attachmentsSheetState
                ) {
                    { actionType ->
                        when (actionType) {
                            is QuickActionItems.ViewAttachments -> {
                                // The visibility flag is set before show() runs in the same
                                // coroutine, so whatever reads the flag can put the sheet in place
                                // before it animates open.
                                scope.launch {
                                    showAttachmentsSheet.value = true
                                    attachmentsSheetState.show()
                                }
                            }

                            is QuickActionItems.Edit -> {
                                // Edit navigates straight to the edit route without checking what
                                // is selected.
                                onNavigate(Route.Workflow.Edit.route)
                            }

                            is QuickActionItems.ViewWorkflow -> {
                                // Only a selected Item whose item is a HubItem yields a
                                // one-element list. Any other selection makes ViewWorkflow do
                                // nothing, with no navigation.
                                val selectedObj = mapViewModel.uiState.value.selectedObject
                                val hubItem = (selectedObj as? SelectedObject.Item)?.item as? HubItem
                                val items = hubItem?.let { listOf(it) }
                                if (!items.isNullOrEmpty()) {
                                    mapViewModel.showWorkflowForItems(items)
                                    onNavigate(Route.Workflow.Overview.route)
                                }
                            }

                            else -> {}
                        }
                    }
                }
            )
            // Null or empty actions give no button at all. Exactly one action gives a button
            // labelled with its description. Two or more give a generic take-action button.
            if (mapViewModel.uiState.value.actions?.isNotEmpty() == true) {
                if (mapViewModel.uiState.value.actions?.size == 1) {
                    // The size check just above guarantees that index 0 exists.
                    mapViewModel.uiState.value.actions!![0].let { action ->
                        SingleAction(
                            text = action.description,
                            modifier = Modifier
                                .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 5.dp)
                                .fillMaxWidth(),
                            onClick = remember(
                                action, scope, showCreatableClassificationsSheet, creatableClassificationSheetState,
                                showCreateRelatedActivityClassificationsSheet, onBackWithResult,
                                mapViewModel, onNavigate, onNavigateForResult
                            ) {
                                {
                                    // proceedForAction receives two callbacks. The first opens the
                                    // creatable-classifications sheet by setting its flag and
                                    // animating its state. The second only sets the
                                    // related-activity flag and calls show() on no sheet state.
                                    proceedForAction(
                                        action, scope,
                                        {
                                            // The flag is set before show(), in the same order as
                                            // for the attachments sheet.
                                            scope.launch {
                                                showCreatableClassificationsSheet.value = true
                                                creatableClassificationSheetState.show()
                                            }
                                        },
                                        { showCreateRelatedActivityClassificationsSheet.value = true },
                                        onBackWithResult,
                                        mapViewModel,
                                        onNavigate,
                                        onNavigateForResult
                                    )
                                }
                            }
                        )
                    }
                } else {
                    // The remembered click handler is keyed on bottomSheetScope, mapViewModel and
                    // onActionSelected, so a new lambda is built whenever any of them changes.
                    SingleAction(text = text(SharedRes.strings.take_action),
                        modifier = Modifier
                            .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 5.dp)
                            .fillMaxWidth(),
                        true,
                        onClick = remember(
                            bottomSheetScope, mapViewModel, onActionSelected
                        ) {
                            {
                                // The click is logged before the item lookup, so it is logged even
                                // when no item is passed on.
                                info("Take Action clicked")
                                // The selection is read when the coroutine runs, not when the
                                // button was composed. If it is not an Item with a non-null item,
                                // onActionSelected is never called.
                                bottomSheetScope.launch {
                                    (mapViewModel.uiState.value.selectedObject as? SelectedObject.Item)?.item?.let { selectedObject ->
                                        selectedObject.let { currentItem ->
                                            onActionSelected(currentItem)
                                        }
                                    }
                                }
                            }
                        })
                }
            }
        }
    }
}

/**
 * Shows a full-height modal sheet of attachments for the selected hub item. It only composes the
 * sheet while an attribute editor configuration exists, the selection is an Item, no file is being
 * viewed and the domain item is a HubItem.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AttachmentsSheetMain(
    scope: CoroutineScope,
    closeSheet: () -> Unit,
    attachmentsSheetState: SheetState,
    mapViewModel: MapViewModel,
    onNavigateForResult: (String, String) -> Unit
) {

    // The flow starts from a default AttributeEditorConfiguration, so the first composition passes
    // the null check; a later null emission removes the sheet.
    val attributeEditorConfiguration by mapViewModel.attributeEditorConfiguration.collectAsState(
        AttributeEditorConfiguration()
    )
    // The !! on attributeEditorConfiguration below relies on this check, made on the value read by
    // this same composition.
    if (attributeEditorConfiguration != null) {
        val attachmentState by mapViewModel.attachmentState.collectAsState()
        val domainItemData = mapViewModel.getDomainItemData()
        // Entering AttachmentState.ViewFile removes the sheet from composition, leaving room for
        // the file viewer. The sheet comes back when the state leaves ViewFile.
        if ((mapViewModel.uiState.value.selectedObject is SelectedObject.Item) && (attachmentState !is AttachmentState.ViewFile) && domainItemData?.item is HubItem) {
            ModalBottomSheet(
                modifier = Modifier.fillMaxSize(),
                onDismissRequest = remember(scope, attachmentsSheetState) {
                    {
                        // closeSheet runs before hide() starts, so the caller's flag is cleared
                        // first and the hide animation then runs on the state.
                        scope.launch {
                            closeSheet()
                            attachmentsSheetState.hide()
                        }
                    }
                }, sheetState = attachmentsSheetState, dragHandle = { BottomSheetDefaults.DragHandle() }) {
                // The item here is the one the HubItem check above matched, and the attachments
                // page is built for it.
                domainItemData.item.let { hubItem ->
                    val directoryProvider: DirectoryProvider =
                        koinInject<DirectoryProvider>()
                    // The viewer gets the configuration's attributeSetId, and the page gets its
                    // add/edit permission, both from the configuration collected above. Map
                    // capture is always enabled.
                    DomainItemAttachmentsPage(
                        modifier = Modifier
                            .fillMaxSize(),
                        workFlowItemDocumentViewer = WorkFlowItemDocumentViewer(
                            hubItem = hubItem,
                            attributeSetId = attributeEditorConfiguration!!.attributeSetId,
                            directoryProvider = directoryProvider,
                            isAttachment = true,
                            isShowAsMap = { showMapView ->
                                if (showMapView) {
                                    // A request to show the map collapses the sheet to partial
                                    // height so the map shows above it. A false request is
                                    // ignored, and nothing is launched once scope is no longer
                                    // active.
                                    if (scope.isActive) {
                                        scope.launch {
                                            attachmentsSheetState.partialExpand()
                                        }
                                    }
                                }
                            },
                        ),
                        isAddEditAllowed = attributeEditorConfiguration!!.permissions.isAddEditAllowed,
                        isMapCaptureEnabled = true,
                        mapSnapshot = mapViewModel.mapSnapshotDataFlow,
                        onUiEvent = remember(scope, mapViewModel, onNavigateForResult) {
                            { uiEvent: AttributeEditorUiEvent ->
                                if (uiEvent is AttributeEditorUiEvent.OnMapCaptureEvent) {
                                    // Navigation to the capture screen happens only if
                                    // getMapSnapshot returns non-null. The route targets the
                                    // Mapaligned selection type and names the attachment capture
                                    // route as the result key.
                                    scope.launch {
                                        mapViewModel.getMapSnapshot()?.let {
                                            onNavigateForResult(
                                                Route.AddCapture.Attachment.addCaptureRoute(
                                                    targetScreen = SelectionType.Mapaligned.title
                                                ),
                                                Route.AddCapture.Attachment.route
                                            )
                                        }
                                    }
                                } else {
                                    // Every event other than map capture is passed unchanged to
                                    // the view model's DomainItemContextEvent.
                                    mapViewModel.DomainItemContextEvent(uiEvent)
                                }
                            }
                        },
                        onUserAttributeChange = mapViewModel::onUserAttributeChange
                    )
                }
            }
        }
    }
}
