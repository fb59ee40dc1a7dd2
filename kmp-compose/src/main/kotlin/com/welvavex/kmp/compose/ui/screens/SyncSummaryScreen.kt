/*
 * Shows a screen with one button that opens a modal bottom sheet holding the sync summary view,
 * and navigates away when the summary reports an item click. Content remembers a single state
 * object and shares it with BottomSheet. The button records which sheet to show and then emits on
 * showBottomSheet, and BottomSheet collects those emissions to show the sheet. The recorded choice
 * is cleared whenever the sheet is hidden, so it has to be set again before each emission.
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
import com.welvavex.kmp.compose.ui.content.syncsummary.SyncSummaryEvents
import com.welvavex.kmp.compose.ui.content.syncsummary.SyncSummaryUIState
import com.welvavex.kmp.compose.ui.content.syncsummary.SyncSummaryView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SyncSummaryScreen {
    const val route = "/sync_summary"
    const val title = "Sync Summary"

    @Composable
    fun Content(modifier : Modifier = Modifier, onNavigate: (String) -> Unit = {}) {
        ScreenWrapper(
            modifier, title,
            onBack = { onNavigate("") },
        ) {
            // The summary data is loaded into the state before any view reads it. The state is
            // remembered, so recompositions keep the same one.
            val viewModel = remember { SyncSummaryUIState().apply { setSyncSummaryData() } }
            BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

                ModusButton(text = "Open Sync Summary", leadingIcon = null, style = ButtonStyle.PRIMARY, onClick = {
                    CoroutineScope(Dispatchers.Default).launch {
                        // The content is set before the emit so that the collector in BottomSheet
                        // finds a non-null value when the emission arrives.
                        viewModel.currentBottomSheet.value= BottomSheetContent.SyncSummaryContent
                        viewModel.showBottomSheet.emit(true)
                    }
                })
                BottomSheet(viewModel = viewModel)
            }
            LaunchedEffect(viewModel) {
                // Collection lasts as long as this composition keeps the same viewModel, and each
                // SummaryItemClickEvent navigates with the route string exactly as written.
                viewModel.uiEventFlow.collect{
                    when(it){
                        is SyncSummaryEvents.SummaryItemClickEvent -> onNavigate("/module_detail/{isSingleApp}")
                    }
                }
            }
        }
    }

    @Composable
    private fun BottomSheet(viewModel: SyncSummaryUIState) {
        val coroutineScope = rememberCoroutineScope()
        val sheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden)
        // This check runs on every recomposition, so whenever the sheet is not visible, the chosen
        // content is reset to null.
        if (!sheetState.isVisible) {
            viewModel.currentBottomSheet.value = null
        }

        val closeSheet: () -> Unit = {
            coroutineScope.launch {
                sheetState.hide()
            }
        }
        // The content is assigned before show() is called, so the sheet opens with its content
        // already set. show() suspends until the sheet has finished opening.
        val openSheet: (BottomSheetContent) -> Unit = { content ->
            coroutineScope.launch {
                viewModel.currentBottomSheet.value = content
                sheetState.show()
            }
        }
        LaunchedEffect(viewModel) {
            viewModel.showBottomSheet.collect {
                // A null value means no sheet was chosen, so that emission opens nothing.
                viewModel.currentBottomSheet.value?.let { openSheet(it) }
            }

        }
        BottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                when (viewModel.currentBottomSheet.value) {
                    else -> {
                        // The when has only an else branch, so every value of currentBottomSheet,
                        // null included, renders the summary view.
                        SyncSummaryView(viewModel)
                    }
                }
            }
        )
    }
}
