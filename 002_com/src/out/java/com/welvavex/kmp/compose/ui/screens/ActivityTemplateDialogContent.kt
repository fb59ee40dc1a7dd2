/*
 * Wraps DialogComposable so that dialogState and the view model's handlers reach it as remembered
 * lambdas, and the list-selection callback always acts on the same dialogState this instance
 * renders.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState

/**
 * Content of the activity template dialog: shows [dialogState] and forwards list selections and
 * dialog actions to [viewModel].
 */
internal class ActivityTemplateDialogContent(
    private val dialogState: DialogState,
    private val viewModel: GISFeatureItemViewModel,
    private val onNavigateForResult: suspend (route: String) -> Any?,
) {
    /**
     * The selection lambda is rebuilt whenever viewModel, dialogState or onNavigateForResult
     * changes. The completion lambda is keyed only on viewModel because the state arrives as its
     * argument.
     */
    @Composable
    operator fun invoke() {
            DialogComposable(
                dialogState = dialogState,
                onDialogListItemSelected = remember(viewModel, dialogState, onNavigateForResult) {
                    { item: DialogListContentItem, extras: Map<*, *> ->
                        viewModel.onDialogListItemSelected(dialogState, item, extras, onNavigateForResult)
                    }
                },
                onDialogComplete = remember(viewModel) {
                    { state: DialogState -> viewModel.handleDialogActions(state) }
                }
            )
    }
}
