package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.decodeObjectFromBase64
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import org.koin.core.parameter.parametersOf

// Builds the model attributes screen from the query parameters of the back stack entry,
// or reports that no object properties are available.
@Composable
private fun ModelAttributesSceneContent(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
    snackbarDelegate: SnackbarDelegate,
    backStackEntry: BackStackEntry,
) {
                // A missing flag counts as false, and only the first value is read. Any value
                // other than "true" (in any letter case) also gives false.
                val shouldShowCreateButton =
                    backStackEntry.queryString?.map?.get("shouldShowCreateButton")
                        ?.firstOrNull()
                        ?.toBoolean() ?: false
                val shouldShow3DModelButton =
                    backStackEntry.queryString?.map?.get("shouldShow3DModelButton")
                        ?.firstOrNull()
                        ?.toBoolean() ?: false
                // A missing parameter becomes an empty string, which takes the branch that shows a
                // snackbar instead of the screen.
                val modelObjectDetailsEncodedString =
                    backStackEntry.queryString?.map?.get("modelObjectDetails")
                        ?.firstOrNull() ?: ""
                var modelObjectDetails: Any? = null
                if (modelObjectDetailsEncodedString.isNotEmpty()) {
                    // If decoding throws, the error is only logged and the screen is still built,
                    // with null details passed to the view model.
                    try {
                        modelObjectDetails =
                            decodeObjectFromBase64(modelObjectDetailsEncodedString)
                    } catch (e: Exception) {
                        info("Error parsing objectDetailsJson: $e")
                    }
                    // The decoded details, or null, are the only parameter given to the view
                    // model.
                    val modelAttributesViewModel =
                        koinViewModel<ModelAttributesViewModel> {
                            parametersOf(
                                modelObjectDetails
                            )
                        }
                    ModelAttributesScreen.Content(
                        onEvent =
                            remember(modelAttributesViewModel) {
                                { event: AttributeEditorUiEvent.ValueChangedEvent ->
                                    modelAttributesViewModel.onValueChanged(
                                        event
                                    )
                                }
                            },
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        viewModel = modelAttributesViewModel,
        onNavigate =
            remember(checkAutoSyncOnNavigate, navigator, defaultOnBack) {
                { route: String ->
                    checkAutoSyncOnNavigate(route)
                    // Only these route bases push a new entry. Any other route closes this screen.
                    when {
                        matchesRouteWithBase("/gis-feature-advance-locate-map-view", route) -> {
                            navigator.navigate(route)
                        }

                        matchesRouteWithBase("/gis-feature-screen", route) -> {
                            navigator.navigate(route)
                        }

                        matchesRouteWithBase("/domain-item", route) -> {
                            navigator.navigate(route)
                        }

                        matchesRouteWithBase("/module_detail/{isSingleApp}", route) -> {
                            // Pops the back stack back to its first entry before showing the
                            // module detail.
                            navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
                        }

                        else -> {
                            defaultOnBack()
                        }
                    }
                }
            },
        onNavigateForResult = onNavigateForResult,
        showShowCreateButton = shouldShowCreateButton,
        showShow3DModelButton = shouldShow3DModelButton,
        )
                } else {
                    info("objectDetailsJson is empty")
                    snackbarDelegate.showSnackbar(text(SharedRes.strings.object_properties_not_available))
                }
}

private fun onGisFeatureValueChanged(
    gisFeatureItemViewModel: GISFeatureItemViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent,
) {
    gisFeatureItemViewModel.onValueChanged(event)
}

// Navigates to known GIS feature related routes; any other route goes back.
private fun onGisFeatureNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnBack: () -> Unit,
    route: String,
) {
    // Runs for every route before any navigation, including routes that only go back.
    checkAutoSyncOnNavigate(route)
    // Uses the same route table as the model attributes screen, so changes to one must be copied
    // to the other.
    when {
        matchesRouteWithBase("/gis-feature-advance-locate-map-view", route) -> {
            navigator.navigate(route)
        }

        matchesRouteWithBase("/gis-feature-screen", route) -> {
            navigator.navigate(route)
        }

        matchesRouteWithBase("/domain-item", route) -> {
            navigator.navigate(route)
        }

        matchesRouteWithBase("/module_detail/{isSingleApp}", route) -> {
            navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
        }

        else -> {
            defaultOnBack()
        }
    }
}
