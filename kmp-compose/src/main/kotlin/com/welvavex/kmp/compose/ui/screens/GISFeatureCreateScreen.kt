/*
 * Builds the screen for creating a GIS feature. It collects the view model's attribute state,
 * selected display group, progress flag and snackbar events, and renders them through the shared
 * feature edit composable in create mode. A shimmer placeholder shows while the attribute state is
 * null. Once it is present, the form fills the space, with a progress dialog over it when flagged
 * and an info snackbar pinned to the bottom. Form events go back to the view model along with the
 * navigation callbacks, so the view model chooses any navigation.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.SnackbarDuration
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
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ShimmerLoadingList
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Groups the screen's route string and its query key constants with the composable that renders
 * it.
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
        // A null value means the attributes are not loaded yet; the check below swaps the form for
        // a shimmer list in that case.
        val featureAttributeUiState by viewModel.featureAttributesUIState.collectAsState()
        val selectedDisplayGroup: DisplayGroupsDisplayItem by viewModel.selectedDisplayGroupItem.collectAsState()
        val showProgress by viewModel.showProgressView.collectAsState()
        val snackBarDelegate = LocalSnackbarProvider.current
        // Remembered so the same requester survives recomposition; it is attached to the wrapper
        // together with focusable.
        val focusRequester = remember { FocusRequester() }
        // One remembered host state is shared by the INFO branch of the collector and the bottom
        // CustomSnackbar, so messages shown here appear in that snackbar.
        val snackbarHostState = remember { SnackbarHostState() }

        // The Unit key never changes, so collection starts once when Content enters composition
        // and runs until it leaves.
        LaunchedEffect(Unit) {
            viewModel.snackbarFlow.collect { snackbarEvent ->
                // Info messages stay on this screen's own snackbar host; other types go to the shared delegate
                if (snackbarEvent.type == SnackbarType.INFO) {
                    // showSnackbar suspends until the snackbar is dismissed, and with an
                    // indefinite duration the collector takes no further events until then.
                    snackbarHostState.showSnackbar(
                        snackbarEvent.message,
                        duration = SnackbarDuration.Indefinite
                    )
                } else {
                    snackBarDelegate.showSnackbar(
                        message = snackbarEvent.message,
                        snackbarType = snackbarEvent.type,
                    )
                }
            }
        }

        // Wraps the view model call as a plain function value to pass as onDomainItemEvent.
        val raiseEvent: (DomainItemEvents) -> Unit = {
            viewModel.raiseEvent(it)
        }

        ScreenWrapper(
            modifier = Modifier.focusRequester(focusRequester).focusable(),
            title = selectedDisplayGroup.title,
            onBack = onBack,
        ) {
            if (featureAttributeUiState == null)
                ShimmerLoadingList()
            else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ModusTheme.colors.surface)
                ) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // weight(1f) gives the form all height left in the Column, and
                        // BoxWithConstraints exposes that height as maxHeight for the form.
                        BoxWithConstraints(modifier = Modifier.weight(1f)) {
                            FeatureEditScreen.FeatureEditScreenComposable(
                                maxScreenHeight = maxHeight,
                                attributesUiState = featureAttributeUiState,
                                selectedDisplayGroup = selectedDisplayGroup,
                                isCreate = true,
                                onUiEvent = { itemEvent ->
                                    viewModel.onUiEvent(itemEvent, onNavigate, onNavigateForResult)
                                },
                                onCancel = { onBack() },
                                onDomainItemEvent = raiseEvent
                            )
                            // Composed after the form in the same box, so the dialog draws on top
                            // of it; dismissing only asks the view model to hide it.
                            if (showProgress)
                                ShowProgressDialog(
                                    progressText = text(SharedRes.strings.create_feature_progress),
                                    onDismiss = {
                                        viewModel.hideProgressView()
                                    })
                        }
                    }
                    // As the later child of the outer Box, this bottom-aligned area overlays the
                    // form rather than taking layout space from it.
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)) {
                        // The trailing lambda passes null to the view model's showSnackbar.
                        CustomSnackbar(SnackbarType.INFO, snackbarHostState, modifier = Modifier.fillMaxWidth()) {
                            viewModel.showSnackbar(null)
                        }
                    }
                }
            }
        }
    }
}
