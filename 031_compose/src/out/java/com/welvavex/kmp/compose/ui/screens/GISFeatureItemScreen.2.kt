/*
 * Renders three overlays for a GIS feature item: an attachment edit bottom sheet, an activity
 * template picker dialog and a feature hierarchy sheet. Each takes its state from parameters or
 * from GISFeatureItemViewModel and reports results back through callbacks or the view model. The
 * sheet is driven by DomainItemSheetContent and closes through onDismiss. The dialog is closed by
 * setting the view model's dialog state to null. The hierarchy sheet turns view model flows into
 * Compose state and passes them on to IdentifyFeaturesBottomSheet.Content.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Composables of the GIS feature item screen: the domain item bottom sheet, the
 * activity template dialog and the identify hierarchy sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
public class GISFeatureItemScreen {
    @Composable
    public fun ScreenBottomSheetGis(
        state: DomainItemSheetContent,
        onFieldValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onDismiss: () -> Unit,
    ) {
        // The scope lives as long as this composable, so it is used to run the suspending hide
        // animation from the cancel callback.
        val scope = rememberCoroutineScope()
        // Skipping the partial state means the sheet is either fully expanded or hidden, with no
        // half-open stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Any width class other than Compact, such as Medium or Expanded, counts as a tablet
        // display.
        val isTabletDisplay = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        // Only the two attachment states get a localized title, for example RenameAttachment gets
        // file_options_rename. Every other state uses an empty title.
        val title = when (state) {
            is DomainItemSheetContent.RenameAttachment -> text(resource = SharedRes.strings.file_options_rename)
            is DomainItemSheetContent.ChangeDescriptionAttachment -> text(resource = SharedRes.strings.description)
            else -> ""
        }
        // A None state emits no UI, so setting the content state to None is how callers remove the
        // sheet.
        if (state != DomainItemSheetContent.None) {
            // Cancel first hides the sheet and then calls onDismiss inside invokeOnCompletion.
            // This lets the hide animation finish before the caller clears the state.
            // invokeOnCompletion also runs if the launched job is cancelled, so onDismiss is still
            // called in that case.
            ResponsiveBottomSheetDialog(
                expanded = true,
                modalSheetState = sheetState,
                sheetTitle = title,
                onDismiss = { onDismiss() },
            ) { _ ->
                DomainItemSheetContent(
                    state = state,
                    onFieldValueChanged = onFieldValueChanged,
                    onCancel = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
                    },
                )
            }
        }
    }

    @Composable
    private fun ActivityTemplateDialog(
        viewModel: GISFeatureItemViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend (String) -> Any?,
    ) {
        // Back press and a tap outside both reach onDismissRequest, which clears the dialog state
        // the same way the dialog's own dismiss does.
        val dialogProperties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        )
        Dialog(
            properties = dialogProperties,
            onDismissRequest = { viewModel.dialogDelegate.updateDialogState(null) },
        ) {
            when (dialogState) {
                is DialogState.ActivityTemplate -> {
                    // On selection, the index is written into dialogState.selectedIndex before the
                    // dialog state is cleared. Code that reads selectedIndex gets the chosen
                    // value, for example 2 for the third template, even after the dialog is gone.
                    TemplateListDialog(
                        numberOfTemplates = dialogState.numberOfTemplates,
                        onNavigateForResult = onNavigateForResult,
                        templateListProvider = dialogState.templateListProvider,
                        selectedTemplateFlow = dialogState.selectedTemplateFlow,
                        onDismiss = {
                            viewModel.dialogDelegate.updateDialogState(null)
                        },
                        onTemplateSelected = { selectedIndex ->
                            dialogState.selectedIndex.value = selectedIndex
                            viewModel.dialogDelegate.updateDialogState(null)
                        },
                    )
                }

                else -> {
                    // no-op in case dialog does not need to show
                }
            }
        }
    }

    @Composable
    public fun ShowHierarchyBottomSheet(
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        viewModel: GISFeatureItemViewModel,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit,
    ) {
        val identifyFeaturesHelper = viewModel.identifyFeaturesHelper
        // Delegating to the collected StateFlow makes showActions recompose whenever
        // canCreateDomainItemFromGIS emits.
        val showActionButtons by viewModel.canCreateDomainItemFromGIS.collectAsState()
        // Both ADD_CHILD_MODE and ADD_CHILD_MODE_DISABLED use the ADD flow. Every other mode falls
        // through to CREATE.
        val flowType = if (viewModel.mode == GISFeatureMode.ADD_CHILD_MODE || viewModel.mode == GISFeatureMode.ADD_CHILD_MODE_DISABLED) {
            IdentifyFeaturesBottomSheet.FlowType.ADD
        } else {
            IdentifyFeaturesBottomSheet.FlowType.CREATE
        }

        // The State object is passed on rather than its value, so the sheet reads the latest
        // selection without this function recomposing.
        val selectedFeatures = identifyFeaturesHelper.selectedFeatures.collectAsState()
        // The search bar is always shown. The header and the action click handler are passed as
        // empty lambdas.
        IdentifyFeaturesBottomSheet.Content(
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            headerContent = {},
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            closeSheet = closeSheet,
            identifyFeatureHelper = identifyFeaturesHelper,
            selectedFeatureInfo = selectedFeatures,
            drillDownNavTitles = identifyFeaturesHelper.drillDownNavTitles,
            bottomSheetNavigator = bottomSheetNavigator,
            flowType = flowType,
            showSearchBar = true,
            hierarchyTitle = SharedRes.strings.hierarchy_with_count_on_right,
            showActions = showActionButtons,
            onActionClicked = {},
        )
    }
}
