/*
 * Builds the screen that shows a 3D model in a web view and passes the web view's JSON callbacks
 * to TC3DViewerWebViewViewModel. Content gets the view model, sends layer JSON to setModelLayers
 * and selection JSON to setSelectedObjectProperties, and draws a floating window over the view
 * while the view model's flag is set and its bottom-sheet content is not None.
 * LaunchAsFloatingWindow picks the window from that content, and initializeBottomSheetScaffold
 * builds bottom-sheet state whose transitions call back to its caller. Leaving the screen clears
 * both the flag and the content.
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Only TCModelObjectSelectionHeaderContent produces a window; every other content, None included,
 * draws nothing.
 */
@Composable
fun LaunchAsFloatingWindow(
    viewModel: TC3DViewerWebViewViewModel,
    dismissWindow: () -> Unit,
    onNavigate: (screenId: String) -> Unit,
    snackBarDelegate: SnackbarDelegate,
) {
    // The content is captured in a local so the branch can smart-cast it and read closable; when
    // closable is false, dismissWindow becomes null and the window gets no dismiss action.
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

/**
 * Returns the peek height, the scaffold state and a coroutine scope as a Triple, so a caller can
 * destructure all three from one call.
 */
@Composable
internal fun initializeBottomSheetScaffold(
    onExpanded: () -> Unit,
    onHidden: () -> Unit,
): Triple<MutableState<Dp>, BottomSheetScaffoldState, CoroutineScope> {
    // Remembered across recompositions and starting at 350 dp; as MutableState it can be changed
    // from outside, and a move back to PartiallyExpanded resets it to 350 dp.
    val peekHeightDp = remember { mutableStateOf(350.dp) }
    // Rebuilt only when onExpanded or onHidden changes. It runs for each proposed sheet transition
    // and always returns true, so it never blocks a move and uses the target value only for side
    // effects.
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
    // Starts partially expanded and keeps Hidden reachable, so that state can occur and trigger
    // onHidden.
    val sheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded,
        skipHiddenState = false,
        confirmValueChange = confirmValueChange
    )

    val platformScaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)
    // This scope is bound to the composition, so coroutines launched in it are cancelled when this
    // composable leaves.
    val coroutineScope = rememberCoroutineScope()
    return Triple(peekHeightDp, platformScaffoldState, coroutineScope)
}

/**
 * Screen for displaying a TC 3D model in a web view
 */
object TC3DViewerWebViewScreen {
    const val route = "/3dViewerWebView"
    const val title = "3D model Web View"

    /**
     * Query parameter names for the view id, view name and project id in the route.
     */
    const val ROUTE_QUERY_VIEW_ID = "viewId"
    const val ROUTE_QUERY_VIEW_NAME = "viewName"
    const val ROUTE_QUERY_PROJECT_ID = "projectId"

    @Composable
    fun Content(
        viewId: String?,
        viewName: String?,
        projectId: String?,
        onNavigate: ((String) -> Unit)? = {},
        onBack: () -> Unit
    ) {
        // Resolved through Koin; the same instance is passed on to the floating window.
        val viewModel: TC3DViewerWebViewViewModel = koinViewModel()

        // Collected as Compose state, so a change in the flag recomposes the screen and can show
        // or hide the floating window.
        val showObjectDetailsFloatingWindow by viewModel.showObjectDetailsFloatingWindow.collectAsState()
        val snackBarDelegate = LocalSnackbarProvider.current

        // The title falls back from viewName to projectId to the fixed title, so a null viewName
        // with projectId "p1" shows "p1".
        ScreenWrapper(
            title = viewName ?: projectId ?: title,
            onBack = onBack,
        ) {
            val scaffoldState = rememberScaffoldState()
            // dismiss the floating window when we leave this screen
            DisposableEffect(Unit) {
                // The Unit key sets this up once per entry; on disposal the floating-window flag
                // is cleared and the content reset to None, so neither window condition stays set
                // after the screen is gone.
                onDispose {
                    viewModel.hideShowObjectDetailsFloatingWindow()
                    viewModel.updateBottomSheetState(bottomSheetContent = BottomSheetContent.None)
                }
            }

            // main scaffold
            Scaffold(
                scaffoldState = scaffoldState,
                snackbarHost = { SnackbarHost(scaffoldState.snackbarHostState) },
                content = { padding ->
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // weight(1f) makes this box take the Column's remaining height, so the web
                        // view fills the screen below the top of the column.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            // Null ids are passed as empty strings, and a selection forwards
                            // viewId and viewName with the same empty-string fallback.
                            WelvavexConnect3DViewerWebView(
                                projectId = projectId ?: "",
                                viewId = viewId ?: "",
                                onLayersLoaded = { modelLayersJson ->
                                    info("Callback from 3dViewer Webview: Models json: $modelLayersJson")
                                    viewModel.setModelLayers(layersJson = modelLayersJson)
                                },
                                onObjectsSelected = { selectedObjectPropertiesJson->
                                    info("Callback from 3dViewer Webview: Object selected: $selectedObjectPropertiesJson")
                                    viewModel.setSelectedObjectProperties(
                                        objectPropertiesJson = selectedObjectPropertiesJson,
                                        viewId = viewId ?: "",
                                        viewName = viewName ?: ""
                                    )
                                }
                            )
                        }
                    }

                    if (showObjectDetailsFloatingWindow && viewModel.bottomSheetContent.value != BottomSheetContent.None) {
                        // Dismissing sets the content to None, which makes the condition above
                        // false. A navigation request is dropped when onNavigate is null.
                        LaunchAsFloatingWindow(
                            viewModel = viewModel,
                            dismissWindow = { viewModel.updateBottomSheetState(BottomSheetContent.None) },
                            onNavigate = { onNavigate?.invoke(it) },
                            snackBarDelegate = snackBarDelegate
                        )
                    }
                }
            )
        }
    }

}
