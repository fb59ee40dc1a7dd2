/*
 * Renders an attribute-editor screen from a navigation back-stack entry. It reads two button flags
 * and a Base64-encoded object-details string from the route query, decodes the details, and passes
 * them to a Koin-provided view model. That view model drives ModelAttributesScreen.Content. The
 * screen's navigation callback and the GIS helper dispatch routes the same way. Known routes are
 * pushed, module details first pops back to the first back-stack entry, and any other route calls
 * defaultOnBack.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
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
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

@Composable
private fun BackStackEntry.attributeEditorScreen(
    defaultOnBack: () -> Unit,
    onBackWithResult: (String) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigateForResult: (String, String) -> Unit,
    snackbarDelegate: SnackbarDelegate
) {
    // parseBoolean yields true only for "true" in any letter case, so a missing or malformed flag
    // hides the button.
    val shouldShowCreateButton = java.lang.Boolean.parseBoolean(query<String>("shouldShowCreateButton"))
    val shouldShow3DModelButton = java.lang.Boolean.parseBoolean(query<String>("shouldShow3DModelButton"))


    // A missing query value becomes an empty string, which selects the snackbar branch below
    // instead of the screen.
    val objectDetailsEncodedString = query<String?>("modelObjectDetails") ?: ""

    if (objectDetailsEncodedString.isNotEmpty()) {
        // If decoding throws, the error is logged and null is used, so the view model is still
        // created and the screen still renders.
        val modelObjectDetails = try {
            decodeObjectFromBase64(objectDetailsEncodedString)
        } catch (e: Exception) {
            info("Error parsing objectDetailsJson: $e")
            null
        }
        // The decoded details, possibly null, are handed to the view model through Koin
        // parameters.
        val modelAttributesViewModel = koinViewModel(ModelAttributesViewModel::class) {
            parametersOf(modelObjectDetails)
        }
        ModelAttributesScreen.Content(
            attributeChanged = {
                modelAttributesViewModel.onValueChanged(it)
            },
            onBackClicked = defaultOnBack,
            onBackWithResult = onBackWithResult,
            modelAttributesViewModel = modelAttributesViewModel,
            onNavigation = { route ->
                checkAutoSyncOnNavigate(route)
                when {
                    // Branches are tested top to bottom and the first matching route base wins.
                    matchesRouteWithBase(ROUTE_ADVANCE_LOCATE_VIEW, route) -> navigator.navigate(route)
                    matchesRouteWithBase(ROUTE_GIS_FEATURE_SCREEN, route) -> navigator.navigate(route)
                    matchesRouteWithBase(ROUTE_DOMAIN_ITEM_SCREEN, route) -> navigator.navigate(route)
                    // PopUpTo.First() pops back to the first back-stack entry before module
                    // details is opened.
                    matchesRouteWithBase(ROUTE_MODULE_DETAILS, route) -> navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
                    else -> defaultOnBack()
                }
            },
            onNavigateForResult = onNavigateForResult,
            shouldShowCreateButton = shouldShowCreateButton,
            shouldShow3DModelButton = shouldShow3DModelButton
        )
    } else {
        // No screen content is composed in this branch, so the user sees only the snackbar
        // message.
        info("objectDetailsJson is empty")
        snackbarDelegate.showSnackbar(SharedRes.strings.object_properties_not_available.text())
    }
}

private fun onGisFeatureValueChanged(
    gisFeatureItemViewModel: GISFeatureItemViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent
) {
    // Forwards the event unchanged, so all value handling lives in the view model.
    gisFeatureItemViewModel.onValueChanged(event)
}

// Opens known feature routes directly; module details clears the back stack, anything else goes back.
private fun onGisFeatureNavigation(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnBack: () -> Unit,
    route: String
) {
    // The auto-sync check runs for every route, including ones that end in defaultOnBack.
    checkAutoSyncOnNavigate(route)
    when {
        matchesRouteWithBase("/gis-feature-advance-locate-map-view", route) -> navigator.navigate(route)
        matchesRouteWithBase("/gis-feature-screen", route) -> navigator.navigate(route)
        matchesRouteWithBase("/domain-item", route) -> navigator.navigate(route)
        matchesRouteWithBase("/module_detail/{isSingleApp}", route) -> navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
        else -> defaultOnBack()
    }
}
