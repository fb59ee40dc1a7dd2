/*
 * Connects a navigation back stack entry to the model attributes screen. Query parameters become
 * the screen's flags and the view model's constructor argument. The callbacks are wrapped in
 * remembered lambdas, so recomposition reuses them until their captured inputs change.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Renders the model attributes screen for a back stack entry. The model object details
// arrive Base64-encoded in the query string; without them a snackbar is shown instead.
@Composable
private fun MainViewBackStackEntry(
    navigator: Navigator,
    snackbarDelegate: SnackbarDelegate,
    defaultOnBack: () -> Unit,
    onNavigateForResult: (String, String) -> Unit,
    onBackWithResult: (String) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry,
) {
    // Remains null when decoding throws, and the view model is then created with null details.
    var modelObjectDetails: ModelObjectDetails? = null

    // Parses the flag with Kotlin's toBoolean, so only "true" in any letter case enables it, and a
    // missing parameter gives false.
    val showShowCreateButton = backStackEntry.query<String>("shouldShowCreateButton").toBoolean()
    val show3DModelButton = backStackEntry.query<String>("shouldShow3DModelButton").toBoolean()

    // A missing parameter is treated like an empty one and falls through to the snackbar branch.
    val objectDetailsEncodedString = backStackEntry.query<String>("modelObjectDetails") ?: ""
    if (objectDetailsEncodedString.isNotEmpty()) {
        try {
            modelObjectDetails = decodeObjectFromBase64(objectDetailsEncodedString)
        } catch (e: Exception) {
            info("Error parsing objectDetailsJson: $e")
        }

        // Koin receives the possibly null details through parametersOf when it constructs the view
        // model.
        val modelAttributesViewModel: ModelAttributesViewModel =
            koinViewModel(
                parameters = {
                    parametersOf(
                        modelObjectDetails
                    )
                }
            )

        // Keyed on the view model, so the handler is rebuilt only when a different view model
        // instance is returned.
        val onValueChanged =
            remember(modelAttributesViewModel) { { event: AttributeEditorUiEvent.ValueChangedEvent -> modelAttributesValueChanged(modelAttributesViewModel, event) } }

        // Keyed on all three captured values, so a stale navigator or back callback is never used
        // after any of them changes.
        val onNavigateWithResult =
            remember(checkAutoSyncOnNavigate, navigator, defaultOnBack) { { value: String -> navigateWithResult(checkAutoSyncOnNavigate, navigator, defaultOnBack, value) } }

        ModelAttributesScreen.Content(
            onValueChanged = onValueChanged,
            onBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            modelAttributesViewModel = modelAttributesViewModel,
            navigateForResult = onNavigateWithResult,
            onNavigateForResult = onNavigateForResult,
            showCreateButton = showShowCreateButton,
            show3DModelButton = show3DModelButton,
        )
    } else {
        info("objectDetailsJson is empty")
        // On this path the composable emits no screen content and only shows the localized
        // message.
        snackbarDelegate.showSnackbar(text(SharedRes.strings.object_properties_not_available))
    }
}
