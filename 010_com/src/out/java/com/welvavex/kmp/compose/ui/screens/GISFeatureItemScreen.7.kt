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
    @Composable
    private fun activityTemplateDialogContent(
        dialogState: DialogState,
        viewModel: GISFeatureItemViewModel,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Keyed on all three captured values so recomposition reuses one lambda until one of them
        // changes. A new dialogState or callback never runs through an old closure.
        val onDialogListItemSelected: (DialogListContentItem, Map<String, Any>) -> Unit =
            remember(viewModel, dialogState, onNavigateForResult) {
                { dialogListContentItem, extraData ->
                    viewModel.onDialogListItemSelected(
                        dialogState,
                        dialogListContentItem,
                        extraData,
                        onNavigateForResult
                    )
                }
            }
        DialogComposable(
            dialogState = dialogState,
            onDialogListItemSelected = onDialogListItemSelected,
            onDialogDismissTapped = remember(viewModel) {
                { viewModel.handleDialogActions(it) }
            }
        )
    }

    private fun showHierarchyActionButtons(showHierarchyActionButtons: State<Boolean>): Boolean =
        showHierarchyActionButtons.value

    private fun onHierarchyCreateClicked(propertyId: String) {
        info("Track Analytics: Create button clicked from ShowHierarchyBottomSheet on GISFeatureItemScreen")
    }

    private fun onMoreActionItemSelected(
        onSubCategoryZoomClicked: () -> Unit,
        onSubCategoryOpenInWebAppClicked: () -> Unit,
        selectedItem: String
    ) {
        // The choice is matched against the localized label text, so the menu labels must come
        // from these same string resources. Any other value does nothing.
        when (selectedItem) {
            text(SharedRes.strings.zoom_to_location) -> onSubCategoryZoomClicked()
            text(SharedRes.strings.open_in_web_app) -> onSubCategoryOpenInWebAppClicked()
        }
    }
}
