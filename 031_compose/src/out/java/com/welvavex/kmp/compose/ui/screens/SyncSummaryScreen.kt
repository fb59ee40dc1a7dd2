/*
 * Shows a sync summary screen with a centered button and a modal bottom sheet that renders
 * SyncSummaryView. Both work from one shared SyncSummaryUIState. Content creates that state once
 * and hands it to the button handler, the sheet and a long-running collector. BottomSheet keeps
 * the sheet's visibility in step with the state's currentBottomSheet field, and it opens the sheet
 * when observeBottomSheet calls back with content.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetLayout
import com.welvavex.kmp.compose.ui.content.syncsummary.SyncSummaryUIState
import com.welvavex.kmp.compose.ui.content.syncsummary.SyncSummaryView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SyncSummaryScreen {
    @Composable
    fun Content(
        modifier: Modifier = Modifier, onNavigate: (String) -> Unit = {}
    ) {
        // onClose asks the caller to navigate with an empty string.
        ScreenWrapper(modifier = modifier, title = title,
                      onClose = {
                          onNavigate("")
                      }) {
            // remember keeps this object across recompositions, so setSyncSummaryData runs only
            // when Content first enters composition, and the button, sheet and effect all share
            // one instance.
            val syncSummaryUIState = remember { SyncSummaryUIState().apply { setSyncSummaryData() } }


            BoxWithConstraints(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                ModusButton(text = "Open Sync Summary",
                            style = ButtonStyle.PRIMARY,
                            onClick = {
                                CoroutineScope(Dispatchers.Default).launch {
                                    openSyncSummary(syncSummaryUIState)
                                }
                            })
                BottomSheet(
                    viewModel = syncSummaryUIState
                )
            }

            // Keyed on the state object, so collection starts once, restarts only if that object
            // changes, and is cancelled when Content leaves composition.
            LaunchedEffect(syncSummaryUIState) {
                launch(Dispatchers.Default) {
                    collectSyncSummary(syncSummaryUIState, onNavigate)
                }
            }
        }
    }


    @Composable
    private fun BottomSheet(
        viewModel: SyncSummaryUIState
    ) {
        val coroutineScope = rememberCoroutineScope()
        val modalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)

        // However the sheet was hidden, clearing currentBottomSheet on recomposition stops the
        // state from pointing at content that is not shown.
        if (!modalBottomSheetState.isVisible) {
            viewModel.currentBottomSheet.value = null
        }

        val closeSheet: () -> Unit = {
            coroutineScope.launch {
                modalBottomSheetState.hide()
            }
        }

        val openSheet: (BottomSheetContent) -> Unit = {
            coroutineScope.launch {
                // The content is set before show() so the sheet composes with it already in place.
                viewModel.currentBottomSheet.value = it
                modalBottomSheetState.show()
            }
        }

        // openSheet is the callback, so requests seen on the state open the sheet.
        LaunchedEffect(viewModel) {
            observeBottomSheet(
                viewModel = viewModel,
                onShowBottomSheet = openSheet
            )
        }

        BottomSheetLayout(
            modalBottomSheetState = modalBottomSheetState,
            sheetContent = {
                viewModel.currentBottomSheet.value.let {
                    SyncSummaryView(
                        viewModel = viewModel
                    )
                }
            }
        )
    }

    const val route = "/sync_summary"

    const val title = "Sync Summary"
}
