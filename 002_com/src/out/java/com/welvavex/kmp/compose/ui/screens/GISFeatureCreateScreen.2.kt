/*
 * Renders the screen for creating a GIS feature and defines its route path and query keys. Content
 * collects three view-model flows as state and launches featureCreateEffect once with the screen's
 * snackbar host. It shows a shimmer list until the attribute state is non-null. After that, the
 * edit form fills the screen, and UI events go back to the view model together with the navigation
 * callbacks. A progress dialog appears over the form while showProgress is true, and an info
 * snackbar sits at the bottom.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ShimmerLoadingList
import com.welvavex.kmp.compose.ui.localSnackbarProvider
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The ROUTE_QUERY_ and ROUTE_GEOMETRY_TYPE values are query keys, and route is the path, all held
 * as compile-time constants.
 */
object GISFeatureCreateScreen {
    const val ROUTE_QUERY_LAYER = "selectedLayer"
    const val ROUTE_QUERY_ASSET_TYPE = "selectedAssetType"
    const val ROUTE_QUERY_TEMPLATE = "selectedTemplate"
    const val ROUTE_QUERY_LAYER_NAME = "selectedLayerName"
    const val ROUTE_GEOMETRY_TYPE = "geometryType"
    const val route = "/gis-feature-create-screen"

    @Composable
    fun Content(
        viewModel: GISFeatureCreateViewModel,
        onNavigate: (String) -> Unit = {},
        onBack: () -> Unit = {},
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // The snackbar delegate comes from the composition local and is handed to the launched
        // effect along with the local host state.
        val snackBarDelegate = localSnackbarProvider.current
        val featureAttributeUiState by viewModel.featureAttributesUIState.collectAsState()
        val selectedDisplayGroup by viewModel.selectedDisplayGroupItem.collectAsState()
        val showProgress by viewModel.showProgressView.collectAsState()
        // remember keeps one FocusRequester and one SnackbarHostState across recompositions, so
        // the effect started below and the CustomSnackbar share the same host.
        val focusRequester = remember { FocusRequester() }
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on Unit, so it runs once when the screen enters composition and is cancelled when
        // it leaves, not restarted on recomposition.
        LaunchedEffect(Unit) {
            featureCreateEffect(viewModel, snackbarHostState, snackBarDelegate)
        }

        // Built once per composition and passed to the form so it can raise domain-item events
        // without holding the view model.
        val raiseEvent: (DomainItemEvents) -> Unit = { event ->
            viewModel.raiseEvent(event)
        }

        ScreenWrapper(
            modifier = Modifier.focusRequester(focusRequester).focusable(),
            title = selectedDisplayGroup.title,
            onBack = { onBack() }
        ) {
            // A null attribute state means the feature attributes have not been produced yet, so
            // only the loading placeholder is drawn.
            if (featureAttributeUiState == null) {
                ShimmerLoadingList()
            } else {
                Box(Modifier.fillMaxSize().background(ModusTheme.colors.surface)) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // weight(1f) gives this box all of the column's height, and
                        // BoxWithConstraints exposes that height as maxHeight for the form.
                        BoxWithConstraints(modifier = Modifier.weight(1f)) {
                            FeatureEditScreen.FeatureEditScreenComposable(
                                maxHeight = maxHeight,
                                featureAttributeUiState = featureAttributeUiState,
                                mapEntityAttribute = selectedDisplayGroup,
                                isTripExtendedWithProviderCreateForm = true,
                                onUiEvent = { value ->
                                    viewModel.onUiEvent(value, onNavigate, onNavigateForResult)
                                },
                                onBack = onBack,
                                raiseEvent = raiseEvent
                            )

                            // Drawn after the form inside the same box, so the dialog sits on top
                            // of it; its trailing lambda calls hideProgressView.
                            if (showProgress) {
                                ShowProgressDialog(
                                    text(SharedRes.strings.create_feature_progress)
                                ) {
                                    viewModel.hideProgressView()
                                }
                            }
                        }
                    }
                    // Info snackbar pinned to the bottom of the screen.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                    ) {
                        // Dismissing passes null to showSnackbar, handing the snackbar's reset to
                        // the view model.
                        CustomSnackbar(
                            type = SnackbarType.INFO,
                            snackbarHostState = snackbarHostState,
                            modifier = Modifier.fillMaxWidth(),
                            onDismiss = { viewModel.showSnackbar(null) }
                        )
                    }
                }
            }
        }
    }
}
