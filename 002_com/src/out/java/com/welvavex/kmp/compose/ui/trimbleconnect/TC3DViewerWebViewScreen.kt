/*
 * Composable helpers for the 3D viewer screen. The first shows the object-selection floating
 * window whenever the view model's bottom-sheet content is a selection header. The second builds
 * and remembers a bottom-sheet state whose value changes pass through a confirm callback. That
 * callback calls the caller's expanded and hidden hooks and resets the peek height. It returns the
 * peek height, scaffold state and a coroutine scope, which the caller needs to drive the sheet.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info

import kotlinx.coroutines.CoroutineScope

@Composable
fun LaunchAsFloatingWindow(
    viewModel: TC3DViewerWebViewViewModel,
    dismissWindow: () -> Unit,
    onNavigate: (String) -> Unit,
    snackBarDelegate: SnackbarDelegate
) {
    // Reading the State value here makes this composable recompose whenever the view model swaps
    // the sheet content.
    val bottomSheetContentState = viewModel.bottomSheetContent.value
    when (bottomSheetContentState) {
        is BottomSheetContent.TCModelObjectSelectionHeaderContent -> {
            TCModelObjectSelectionFloatingWindow.Content(
                viewModel,
                onNavigate,
                if (bottomSheetContentState.closable) dismissWindow else null,
                snackBarDelegate
            )
        }
        else -> { }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun initializeBottomSheetScaffold(
    onExpanded: () -> Unit,
    onHidden: () -> Unit
): Triple <MutableState<Dp>,BottomSheetScaffoldState, CoroutineScope>{
    // The peek height starts at 350 dp and is restored to 350 dp each time the sheet settles
    // partially expanded.
    val peekHeight: MutableState<Dp> = remember {mutableStateOf(350.dp)}
    
    // Keyed on both hooks, so a fresh lambda is built when either one changes instead of the sheet
    // calling stale ones.
    val confirmValueChange: (SheetValue) -> Boolean = remember(onExpanded, onHidden) {
        { sheetValue ->
            info("confirmValueChange - sheetValue = $sheetValue")
            when(sheetValue) {
                SheetValue.Expanded -> onExpanded()
                SheetValue.PartiallyExpanded -> peekHeight.value = 350.dp
                SheetValue.Hidden -> onHidden()
            }
            // Returning true accepts every transition, so the hooks only observe changes and never
            // block one.
            true
        }
    }
    // With skipHiddenState false the sheet can reach Hidden, the only state that fires onHidden.
    val sheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded,
        confirmValueChange = confirmValueChange,
        skipHiddenState = false
    )
    val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)
    val coroutineScope = rememberCoroutineScope()
    return Triple(peekHeight, bottomSheetScaffoldState, coroutineScope)
}
