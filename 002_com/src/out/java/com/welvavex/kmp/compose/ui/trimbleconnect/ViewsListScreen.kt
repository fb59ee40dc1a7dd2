/*
 * Hosts the list of views inside the shared screen wrapper, using a view model supplied by Koin.
 * Snackbar messages from the view model are collected while the screen is shown and passed to the
 * shared snackbar provider. Picking a view builds a viewer route that carries that view's
 * identifiers and sends it through onNavigate.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.ViewsResponse
import moe.tlaster.precompose.koin.koinViewModel

object ViewsListScreen {
    const val route = "/viewsListScreen"
    const val title = "3D models"

    @Composable
    fun Content(
        onNavigate: (String) -> Unit = {},
        onBack: () -> Unit,
    ) {
        val viewModel = koinViewModel<ViewsListViewModel>()
        val snackBarDelegate = LocalSnackbarProvider.current

        // Forwards the view model's snackbar messages to the shared snackbar host
        LaunchedEffect(Unit) {
            // Keyed on Unit, so one collector starts when Content enters composition and is
            // cancelled when it leaves; messages emitted while no collector is running are not
            // delivered.
            viewModel.snackbarFlow.collect { (message, type) ->
                snackBarDelegate.showSnackbar(message, type)
            }
        }

        ScreenWrapper(
            title = text(SharedRes.strings.three_d_model),
            onBack = onBack,
        ) {
            // Remembered per onNavigate, so recompositions reuse the same lambda unless the
            // callback changes. For a view with id, name and projectId, three query parameters are
            // appended in the order viewId, viewName, projectId.
            val onView =
                remember(onNavigate) {
                    { view: ViewsResponse ->
                        onNavigate(
                            "/3dViewerWebView"
                                .addQueryParamToRoutePath("viewId", view.id)
                                .addQueryParamToRoutePath("viewName", view.name)
                                .addQueryParamToRoutePath("projectId", view.projectId),
                        )
                    }
                }

            ViewsListView(viewModel, onView)
        }
    }
}
