/*
 * Shows a project's 3D model in a web view and passes the view's JSON callbacks for model layers
 * and selected-object properties into a view model obtained from Koin. That view model's
 * floating-window flag, collected as state, and its bottom-sheet content together decide whether
 * an object-details floating window is drawn over the web view. When the screen leaves
 * composition, a disposable effect hides the window and resets the bottom sheet to None, so the
 * view model's state does not carry over to the next visit.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Screen for displaying a TC 3D model in a web view
 */
object TC3DViewerWebViewScreen {
    /**
     * Navigation route for this screen; the ROUTE_QUERY_* constants name the query parameters that
     * carry the values Content receives as nullable strings.
     */
    const val route = "/3dViewerWebView"
    const val title = "3D model Web View"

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
        // The view model holds the layer, selection, floating-window and bottom-sheet state that
        // the callbacks and the dispose step below read and change.
        val viewModel: TC3DViewerWebViewViewModel = koinViewModel()

        // Collecting the flow as state makes the screen recompose whenever the floating-window
        // flag changes.
        val showObjectDetailsFloatingWindow by viewModel.showObjectDetailsFloatingWindow.collectAsState()
        val snackBarDelegate = LocalSnackbarProvider.current

        // The title falls back in order: with viewName null and projectId "p1", the title is "p1";
        // with both null it is the constant title.
        ScreenWrapper(
            screenTitle = viewName ?: projectId ?: title,
            onBack = onBack,
        ) {
            val scaffoldState = rememberScaffoldState()

            // dismiss the floating window when we leave this screen
            DisposableEffect(Unit) {
                // Runs once when this content leaves composition. It first clears the
                // floating-window flag and then empties the bottom sheet.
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
                        // weight(1f) lets the web view's box take all the height the column has
                        // left.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            // A null projectId or viewId reaches the web view as an empty string.
                            // The view id is also passed as the selected object's name, and
                            // viewName as the pin name.
                            WelvavexConnect3DViewerWebView(
                                projectId = projectId ?: "",
                                modelId = viewId ?: "",
                                onReceiveModelLayersCallback = { modelLayersJson ->
                                    info("Callback from 3dViewer Webview: Models json: $modelLayersJson")
                                    viewModel.setModelLayers(modelLayersJsonStr = modelLayersJson)
                                },
                                onReceiveSelectedObjectPropertiesCallback = { selectedObjectPropertiesJson->
                                    info("Callback from 3dViewer Webview: Object selected: $selectedObjectPropertiesJson")
                                    viewModel.setSelectedObjectProperties(
                                        objectPropertiesJson = selectedObjectPropertiesJson,
                                        objectName = viewId ?: "",
                                        pinName = viewName ?: ""
                                    )
                                }
                            )
                        }
                    }

                    if (showObjectDetailsFloatingWindow && viewModel.bottomSheetContent.value != BottomSheetContent.None) {
                        // Drawn only when the flag is true and the bottom sheet holds content.
                        // Dismissing resets only the content to None, which is enough to hide the
                        // window while the flag stays set.
                        LaunchAsFloatingWindow(
                            viewModel = viewModel,
                            dismissWindow = { viewModel.updateBottomSheetState(BottomSheetContent.None) },
                            onNavigate = onNavigate,
                            snackBarDelegate = snackBarDelegate
                        )
                    }
                }
            )
        }
    }

}
