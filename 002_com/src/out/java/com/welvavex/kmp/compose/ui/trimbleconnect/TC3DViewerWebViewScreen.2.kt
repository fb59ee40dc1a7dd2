/*
 * Shows a project's 3D model in a web view inside a titled screen, and hands the web view's
 * callbacks to a Koin-provided view model. Model-layer JSON and selected-object JSON flow from the
 * web view into that view model. A view-model flag and the view model's bottom-sheet content
 * together decide whether an object-details floating window is drawn over the viewer.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.background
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.localSnackbarProvider
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel

object TC3DViewerWebViewScreen {
	const val route = "/3dViewerWebView"
	const val title = "3D model Web View"
	const val ROUTE_QUERY_VIEW_ID = "viewId"
	const val ROUTE_QUERY_VIEW_NAME = "viewName"
	const val ROUTE_QUERY_PROJECT_ID = "projectId"

	@Composable
	fun Content(viewId: String?, viewName: String?, projectId: String?,
				onNavigate: (String) -> Unit = { }, onBack: () -> Unit) {
		// A single view model instance holds the state that both the web view callbacks and the
		// floating window use.
		val viewModel = koinViewModel<TC3DViewerWebViewViewModel>()
		// Collecting as state makes the screen recompose when the floating-window flag changes.
		val showObjectDetailsFloatingWindow by viewModel.showObjectDetailsFloatingWindow.collectAsState()
		val snackBarDelegate = localSnackbarProvider.current
		// The title falls back in order: viewName, then projectId, then the constant title; for
		// example, a null viewName with projectId "p1" gives "p1".
		ScreenWrapper(
			title = viewName ?: projectId ?: TC3DViewerWebViewScreen.title,
			onBack = onBack
		) {
			val scaffoldState = androidx.compose.material.rememberScaffoldState()
			val scope = androidx.compose.runtime.rememberCoroutineScope()

			// The Unit key runs this once per composition; on leaving, it hides the window and
			// clears the sheet so stale details don't reappear on return.
			DisposableEffect(Unit) {
				onDispose {
					viewModel.hideShowObjectDetailsFloatingWindow()
					viewModel.updateBottomSheetState(BottomSheetContent.None)
				}
			}

			Scaffold(
				scaffoldState = scaffoldState,
				snackbarHost = { SnackbarHost(scaffoldState.snackbarHostState) },
				content = {
					Column {
						// weight(1f) lets the viewer box take all remaining column height.
						Box(
							modifier = Modifier
								.fillMaxWidth()
								.weight(1f)
								.background(Color.White),
							contentAlignment = Alignment.Center
						) {
							// Null ids become empty strings; the selection callback also passes
							// viewId and viewName so the view model gets the selection's view
							// context.
							WelvavexConnect3DViewerWebView(
								projectId = projectId ?: "",
								viewId = viewId ?: "",
								onModelsLoaded = {modelsJson ->
									info("Callback from 3dViewer Webview: Models json: $modelsJson")
									viewModel.setModelLayers(modelsJson)
								},
								onObjectSelected = {objectPropertiesMapJson ->
									info("Callback from 3dViewer Webview: Object selected: $objectPropertiesMapJson")
									viewModel.setSelectedObjectProperties(objectPropertiesMapJson, viewId ?: "", viewName ?: "")
								}
							)
						}
					}
					if (showObjectDetailsFloatingWindow && viewModel.bottomSheetContent.value != BottomSheetContent.None) {
						// Dismissing only sets the sheet content to None, which fails the second
						// half of the condition above.
						LaunchAsFloatingWindow(
							viewModel = viewModel,
							dismissWindow = {
								viewModel.updateBottomSheetState(BottomSheetContent.None)
							},
							onNavigate = onNavigate,
							snackBarDelegate = snackBarDelegate
						)
					}
				}
			)
		}
	}
}
