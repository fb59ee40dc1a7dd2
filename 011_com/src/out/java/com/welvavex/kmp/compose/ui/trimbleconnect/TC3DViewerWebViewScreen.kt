/*
 * Drives a bottom-sheet viewer screen: one composable picks floating-window content from the view
 * model's sheet content, and the other builds remembered sheet state. Its confirm callback runs
 * caller hooks on expand and hide and resets a shared peek height, which is returned together with
 * the scaffold state and a coroutine scope.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.material3.BottomSheetScaffoldState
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
    onNavigate: (route: String) -> Unit,
    snackBarDelegate: SnackbarDelegate
) {
    // Only the object-selection header variant draws anything; every other sheet content leaves
    // the window empty.
    when (val sheetContent = viewModel.bottomSheetContent.value) {
        is BottomSheetContent.TCModelObjectSelectionHeaderContent -> {
            TCModelObjectSelectionFloatingWindow.Content(
                viewModel, onNavigate,
                onCloseButtonClick = if (sheetContent.closable) {
                    dismissWindow
                } else {
                    null
                }, snackBarDelegate = snackBarDelegate
            )
        }

        else -> {}
    }
}

@Composable
fun initializeBottomSheetScaffold(
    onExpanded: () -> Unit,
    onHidden: () -> Unit
): Triple<MutableState<Dp>, BottomSheetScaffoldState, CoroutineScope> {
    // Remembered so the 350.dp default survives recomposition; the confirm callback also writes to
    // it.
    val bottomSheetPartiallyVisibleHeight = remember { mutableStateOf(350.dp) }
    // Reacts to sheet state changes and always accepts them
    val confirmedBottomSheetState = remember(onExpanded, onHidden) {
        { targetValue: SheetValue ->
            info("confirmValueChange - sheetValue = $targetValue")
            when (targetValue) {
                SheetValue.Expanded -> {
                    onExpanded()
                }

                SheetValue.PartiallyExpanded -> {
                    // Moving back to partial expansion restores the default 350.dp peek height.
                    bottomSheetPartiallyVisibleHeight.value = 350.dp
                }

                SheetValue.Hidden -> {
                    onHidden()
                }
            }

            true
        }
    }

    // skipHiddenState = false permits the Hidden state, which is the only way onHidden can be
    // reached; the sheet opens partially expanded.
    val bottomSheetState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberStandardBottomSheetState(skipHiddenState = false, initialValue = SheetValue.PartiallyExpanded,
            confirmValueChange = confirmedBottomSheetState))

    // The scope follows this composition and is for launching the sheet's suspend calls, such as
    // expand or hide.
    val scope = rememberCoroutineScope()
    return Triple(bottomSheetPartiallyVisibleHeight, bottomSheetState, scope)
}
