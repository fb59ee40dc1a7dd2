/*
 * Shows a screen with one centered button and a modal bottom sheet, both driven by one shared
 * SyncSummaryUIState. Content creates that state once and passes it to helper functions:
 * openSyncSummary when the button is clicked, and syncSummaryAction from an effect that can also
 * navigate. BottomSheet owns the modal sheet state and starts syncSummaryObserver, giving it a
 * callback that opens the sheet with chosen content. The state's currentBottomSheet value links
 * the two and is reset to null whenever the sheet is not visible.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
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
    
    const val route = "/sync_summary"
    const val title = "Sync Summary"
    
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onNavigate: (String) -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onActionButtonClick = { onNavigate("") },
        ) {
            // remember keeps one SyncSummaryUIState across recompositions, so setSyncSummaryData
            // runs only when this block first enters composition, not on every redraw.
            val viewModel = remember {
                SyncSummaryUIState().apply {
                    setSyncSummaryData()
                }
            }
            
            BoxWithConstraints(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                
                ModusButton(
                    text = "Open Sync Summary",
                    style = ButtonStyle.PRIMARY,
                    onClick = {
                        CoroutineScope(Dispatchers.Default).launch {
                            openSyncSummary(viewModel)
                        }
                    },
                )
                
                // Drawn in the same box as the button, the sheet layout receives the same state
                // instance that the button and the effect below use.
                BottomSheet(viewModel)
            }
            
            // Keyed on viewModel, this effect starts once for the remembered instance and is
            // cancelled when Content leaves composition; the inner launch moves the work to
            // Default while staying a child of the effect's scope.
            LaunchedEffect(viewModel) {
                launch(Dispatchers.Default) {
                    syncSummaryAction(viewModel, onNavigate = onNavigate)
                }
            }
        }
    }
    
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun BottomSheet(viewModel: SyncSummaryUIState) {
        // Scope bound to this composable, needed because sheet state changes are suspending calls.
        val scope = rememberCoroutineScope()
        val sheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
        )
        
        // Checked on every recomposition: while the sheet is hidden, the selected content is
        // cleared.
        if (sheetState.isVisible.not())
            viewModel.currentBottomSheet.value = null
        
        val closeBottomSheet: () -> Unit = {
            scope.launch {
                sheetState.closeBottomSheet()
            }
        }
        
        // Callback handed to the observer; it runs openSyncSummarySheet in the composition scope,
        // which owns the sheet state.
        val openBottomSheet: (BottomSheetContent) -> Unit = { content: BottomSheetContent ->
            scope.launch {
                openSyncSummarySheet(viewModel, content, sheetState)
            }
        }
        
        // Keyed on viewModel, so the observer starts once per state instance and stops when this
        // sheet leaves composition.
        LaunchedEffect(viewModel) {
            syncSummaryObserver(viewModel, openBottomSheet)
        }
        
        BottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                when (val currentBottomSheet = viewModel.currentBottomSheet.value) {
                    
                    else -> {
                        // Every value of currentBottomSheet, including null, renders the same
                        // SyncSummaryView.
                        SyncSummaryView(viewModel)
                    }
                    
                }
            },
        )
    }
}
