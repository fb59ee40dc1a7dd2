/*
 * Holds private helpers for the GIS feature item screen. One composable connects an
 * activity-template dialog to its select and dismiss handlers. The others log a hierarchy-sheet
 * click, read a boolean state, and route a more-actions sheet label to the zoom or open-in-web-app
 * callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

object GISFeatureItemScreen {
    // Dialog content of ActivityTemplateDialog; the callbacks are remembered per view model and dialog inputs.
    @Composable
    private fun activityTemplateDialogContent(
        dialogState: DialogState,
        viewModel: GISFeatureItemViewModel,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // The key includes dialogState and onNavigateForResult because the lambda captures them.
        // When any key changes, a new lambda is built, so a selection never acts on an outdated
        // dialog.
        val onSelect = remember(viewModel, dialogState, onNavigateForResult) {
            { selectedItem: DialogListContentItem, extraArgs: Map<Any, Any> ->
                activityTemplateDialogSelect(
                    viewModel = viewModel,
                    dialogState = dialogState,
                    onNavigateForResult = onNavigateForResult,
                    selectedItem = selectedItem,
                    extraArgs = extraArgs
                )
            }
        }
        // Keyed only on viewModel because the dismissed state is passed in as the lambda's
        // argument rather than captured.
        val onDismiss = remember(viewModel) {
            { state: DialogState ->
                activityTemplateDialogDismiss(
                    viewModel = viewModel,
                    dialogState = state
                )
            }
        }
        DialogComposable(
            dialogState = dialogState,
            onSelect = onSelect,
            onDismiss = onDismiss
        )
    }

    /**
     * The label argument is ignored, so every call logs the same fixed message.
     */
    private fun logShowHierarchyBottomSheetClick(it: String) {
        info("Track Analytics: Create button clicked from ShowHierarchyBottomSheet on GISFeatureItemScreen")
    }

    /**
     * When called during composition, reading value makes the caller recompose on each change of
     * the state.
     */
    private fun showActionButtonsValue(showActionButtons: State<Boolean>): Boolean {
        return showActionButtons.value
    }

    private fun moreActionSheetItemClick(
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        item: String
    ) {
        // Labels are compared with the localized display strings. A label matching neither string
        // invokes no callback.
        if (item == text(SharedRes.strings.zoom_to_location)) {
            onSubCategoryZoomClicked.invoke()
        } else if (item == text(SharedRes.strings.open_in_web_app)) {
            onSubCategoryOpenInWebAppClicked.invoke()
        }
    }
}
