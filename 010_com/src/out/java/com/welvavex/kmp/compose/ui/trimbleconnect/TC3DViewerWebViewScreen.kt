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
    onNavigate: (screenId: String) -> Unit,
    snackBarDelegate: SnackbarDelegate,
) {
    // Reading the state value makes this recompose whenever the bottom sheet content changes.
    when (val bottomSheetContentTemp = viewModel.bottomSheetContent.value) {
        is BottomSheetContent.TCModelObjectSelectionHeaderContent -> {
            TCModelObjectSelectionFloatingWindow.Content(
                viewModel,
                onNavigate,
                dismissWindow.takeIf { bottomSheetContentTemp.closable },
                snackBarDelegate
            )
        }
        else -> {
            // no floating window for other content
        }
    }
}

@Composable
internal fun initializeBottomSheetScaffold(
    onExpanded: () -> Unit,
    onHidden: () -> Unit,
): Triple<MutableState<Dp>, BottomSheetScaffoldState, CoroutineScope> {
    // Initial peek height; it must stay equal to the reset value used for PartiallyExpanded.
    val peekHeightDp = remember { mutableStateOf(350.dp) }
    // Keyed on both callbacks so the lambda is rebuilt when either one changes.
    val confirmValueChange: (SheetValue) -> Boolean = remember(onExpanded, onHidden) {
        { sheetValue: SheetValue ->
            info("confirmValueChange - sheetValue = $sheetValue")
            when (sheetValue) {
                SheetValue.Expanded -> {
                    onExpanded()
                }

                SheetValue.PartiallyExpanded -> {
                    // Reset peek height to its initial value
                    peekHeightDp.value = 350.dp
                }

                SheetValue.Hidden -> {
                    onHidden()
                }
            }
            // Allow this transition
            true
        }
    }
    val sheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded,
        skipHiddenState = false,
        confirmValueChange = confirmValueChange
    )

    val platformScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)
    val coroutineScope = rememberCoroutineScope()
    return Triple(peekHeightDp, platformScaffoldState, coroutineScope)
}
