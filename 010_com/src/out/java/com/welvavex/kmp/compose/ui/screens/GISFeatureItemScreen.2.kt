package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.MoreActionsSheet
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.navigation.Navigator

class GISFeatureItemScreen {

    @Composable
    private fun ActivityTemplateDialog(
        viewModel: GISFeatureItemViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend (String) -> Any
    ) {
        // Both flags let the dialog close without an explicit action, and each goes through
        // onDismissRequest.
        val properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        )
        Dialog(
            onDismissRequest = remember(viewModel) {
                {
                    // Setting the dialog state to null is the only dismissal path shown; back
                    // press and outside taps both end up here. Keying remember on viewModel keeps
                    // one lambda until the view model changes.
                    viewModel.dialogDelegate.updateDialogState(null)
                }
            },
            properties = properties,
        ) {
            ActivityTemplateDialogLambda112(
                dialogState,
                viewModel,
                onNavigateForResult,
            )
        }
    }

    @Composable
    fun ShowHierarchyBottomSheet(
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any,
        viewModel: GISFeatureItemViewModel,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit,
    ) {
        val identifyFeaturesHelper = viewModel.identifyFeaturesHelper

        // Collected as State, so a change in canCreateDomainItemFromGIS recomposes this sheet.
        val showActionButtons = viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Both the enabled and disabled add-child modes use the ADD flow; every other mode falls
        // back to CREATE.
        val flowType = if (viewModel.mode == GISFeatureMode.ADD_CHILD_MODE || viewModel.mode == GISFeatureMode.ADD_CHILD_MODE_DISABLED) IdentifyFeaturesBottomSheet.FlowType.ADD else IdentifyFeaturesBottomSheet.FlowType.CREATE

        // hideZoomTo is fixed to true here, and the drag handle is an empty slot, so no handle is
        // drawn.
        IdentifyFeaturesBottomSheet.Content(
            scaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            dragHandle = {},
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBottomSheetClose = closeSheet,
            identifyFeatureHelper = identifyFeaturesHelper,
            selectedFeatures = identifyFeaturesHelper.selectedFeatures.collectAsState(),
            drillDownNavTitles = identifyFeaturesHelper.drillDownNavTitles,
            navigator = bottomSheetNavigator,
            flowType = flowType,
            hideZoomTo = true,
            title = SharedRes.strings.hierarchy_with_count_on_right,
            showActionButtons = ShowHierarchyBottomSheetLambda114(showActionButtons),
            onItemClicked = remember {
                { item: String ->
                    ShowHierarchyBottomSheetLambda116Lambda115(item)
                }
            },
        )
    }

    @Composable
    fun MoreActionSheetMain(
        moreActionsSheetState: SheetState,
        isOpenInWebAppEnabled: Boolean,
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        onClose: () -> Unit,
    ) {
        // The list is rebuilt on every recomposition. Zoom is always the first entry, and the web
        // app entry follows only when isOpenInWebAppEnabled is true.
        val moreActionItems = mutableListOf<MoreActionItem>()
        moreActionItems.add(
            MoreActionItem(
                label = text(SharedRes.strings.zoom_to_location),
                contentDescription = text(SharedRes.strings.zoom_to_location),
                icon = SharedRes.images.location_on,
            )
        )

        if (isOpenInWebAppEnabled) {
            moreActionItems.add(
                MoreActionItem(
                    label = text(SharedRes.strings.open_in_web_app),
                    contentDescription = text(SharedRes.strings.open_in_web_app),
                    icon = SharedRes.images.open_in_new,
                )
            )
        }

        // The click handler is keyed on both callbacks, so a caller passing new lambdas gets a new
        // handler rather than one still calling the old ones.
        MoreActionsSheet(
            sheetState = moreActionsSheetState,
            moreActionItems = moreActionItems,
            onItemClick = remember(onSubCategoryZoomClicked, onSubCategoryOpenInWebAppClicked) {
                { item: String ->
                    MoreActionSheetMainLambda119Lambda118(
                        onSubCategoryZoomClicked,
                        onSubCategoryOpenInWebAppClicked,
                        item,
                    )
                }
            },
            dismiss = remember(onClose) {
                { onClose() }
            },
        )
    }
}

// No-op event handler
private fun ContentLambda0(it: AttributeEditorUiEvent) {
}

// No-op value change handler
private fun ContentLambda2(it: AttributeEditorUiEvent.ValueChangedEvent) {
}

// No-op navigation handler
private fun ContentLambda8(it: String) {
}

private fun ContentLambda10(
    viewModel: GISFeatureItemViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any,
    event: GISFeatureItemScreenEvents,
) {
    // Both navigation callbacks are passed along with the event, so the view model decides which
    // one to use.
    viewModel.raiseEvent(event, onNavigate, onNavigateForResult)
}

/**
 * The State is read only when this is called, so the caller always gets the current value rather
 * than one captured earlier.
 */
private fun ContentLambda12(attachmentsUiState: State<AttributesUiState>): AttributesUiState {
    return attachmentsUiState.value
}

private fun ContentLambda13(featureAttributeUiState: State<AttributesUiState>): AttributesUiState = featureAttributeUiState.value

private fun ContentLambda14(selectedDisplayGroupItem: State<DisplayGroupsDisplayItem?>): DisplayGroupsDisplayItem? {
    return selectedDisplayGroupItem.value
}
