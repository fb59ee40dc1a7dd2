/*
 * Renders the views list screen: it gets a ViewsListViewModel from Koin, forwards that view
 * model's snackbar messages to the shared snackbar host, and shows ViewsListView inside
 * ScreenWrapper. Choosing an item builds a viewer route with the item's id, name and project id as
 * query parameters and passes it to onNavigate.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.koin.koinViewModel

object ViewsListScreen {
    const val title = "3D models"
    const val route = "/viewsListScreen"

    @Composable
    fun Content(onNavigate: (String) -> Unit = {}, onBack: () -> Unit) {
        val viewModel = koinViewModel<ViewsListViewModel>()
        val snackBarDelegate = LocalSnackbarProvider.current
        // Keyed on Unit, so collection starts once when the screen enters composition and is
        // cancelled when it leaves, rather than restarting on every recomposition.
        LaunchedEffect(Unit) {
            viewModel.snackbarFlow.collect { (message, type) ->
                snackBarDelegate.showSnackbar(
                    message, snackbarType = type, showIcon = true
                )
            }
        }
        ScreenWrapper(
            onBack = onBack,
            title = text(SharedRes.strings.three_d_model),
        ){
            ViewsListView(viewModel) { view ->
                onNavigate(
                    "/3dViewerWebView"
                        .addQueryParamToRoutePath("viewId", view.id)
                        .addQueryParamToRoutePath("viewName", view.name)
                        .addQueryParamToRoutePath("projectId", view.projectId)
                )
            }
        }
    }
}
