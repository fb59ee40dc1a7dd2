/*
 * Reads three query parameters from the back stack entry: two boolean flags and a Base64-encoded
 * model object. It decodes the model object and passes it to the view model, which Koin creates.
 * It then renders the attributes screen. If the encoded parameter is missing or empty, a localized
 * snackbar is shown and nothing is rendered. Each navigation request from the screen first goes
 * through the auto-sync check. It is then either pushed onto the navigator or turned into the
 * default back action.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.decodeObjectFromBase64
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

/**
 * Route for ModelAttributes screen
 */
internal class ModelAttributesRoute(
    private val defaultOnBack: () -> Unit,
    private val onBackWithResult: (Any?) -> Unit,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val navigator: Navigator,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val snackbarDelegate: SnackbarDelegate,
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // Nullable toBoolean gives true only for "true" in any letter case, so a missing
        // parameter, an empty value or "yes" all yield false.
        val shouldShowCreateButton = backStackEntry.queryString?.
        map?.get("shouldShowCreateButton")?.firstOrNull().toBoolean()

        val shouldShow3DButton = backStackEntry.queryString?.
        map?.get("shouldShow3DModelButton")?.firstOrNull().toBoolean()

        // Only the first value of a repeated parameter is used, and an absent one becomes an empty
        // string, which selects the snackbar branch below.
        val encodedString =
            backStackEntry.queryString?.map?.get("modelObjectDetails")?.firstOrNull() ?: ""
        val objectDetails = if (encodedString.isNotEmpty()) {
            // A decoding exception is logged and turned into null, so a malformed value still
            // reaches the view model instead of failing composition.
            try {
                decodeObjectFromBase64(encodedString)
            } catch (e: Exception) {
                info("Error parsing objectDetailsJson: $e")
                null
            }
        } else {
            null
        }

        // The view model is created even when decoding failed; it then receives null details
        val modelAttributesViewModel = if (encodedString.isNotEmpty()) {
            koinViewModel<ModelAttributesViewModel> { parametersOf(objectDetails) }
        } else {
            info("objectDetailsJson is empty")
            val message = text(SharedRes.strings.object_properties_not_available)
            // Show snackbar instead of the screen
            snackbarDelegate.showSnackbar(message)
            // Returning here leaves this destination without any screen content.
            return
        }

        // Keyed on the view model, so the same callback instance is reused across recompositions
        // until the view model changes.
        val onValueChanged = remember(modelAttributesViewModel) {
            { event: AttributeEditorUiEvent.ValueChangedEvent ->
                modelAttributesViewModel.onValueChanged(event)
            }
        }

        ModelAttributesScreen.Content(
            onBack = defaultOnBack,
            onValueChanged = onValueChanged,
            onBackWithResult = onBackWithResult,
            modelAttributesViewModel = modelAttributesViewModel,
            onNavigate = remember(checkAutoSyncOnNavigate, navigator, defaultOnBack) {
                { routeNavInfo: String ->
                    checkAutoSyncOnNavigate(routeNavInfo)
                    // Only routes that matchesRouteWithBase accepts for the 3D attributes path are
                    // pushed onto the navigator; any other route closes this screen through
                    // defaultOnBack rather than opening that route.
                    if (matchesRouteWithBase("/3d-model-attributes-screen", routeNavInfo)) {
                        navigator.navigate(routeNavInfo)
                    } else {
                        defaultOnBack()
                    }
                }
            },
            onNavigateForResult = onNavigateForResult,
            shouldShowCreatButton = shouldShowCreateButton,
            shouldShow3DButton = shouldShow3DButton,
        )
    }
}
