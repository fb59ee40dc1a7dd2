/*
 * Turns a back stack entry into the GIS feature item screen. Query values are read and
 * URL-decoded, then packed into a fixed seven-value parameter list that Koin uses to build the
 * view model. Two remembered callbacks then pass attribute edits to the view model and pass
 * navigation to the auto-sync check and the navigator.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.screens.GISFeatureItemScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Builds the GIS feature item route: it reads the route's query arguments, keeps the view
// model and its callbacks remembered, and draws the GIS feature item screen.
// Members used here and declared elsewhere in this file:
//   private fun onGisFeatureValueChanged(gisFeatureItemViewModel: GISFeatureItemViewModel, event: AttributeEditorUiEvent.ValueChangedEvent): Unit
//   private fun onGisFeatureNavigateWithResult(checkAutoSyncOnNavigate: (Any?) -> Unit, navigator: Navigator, defaultOnBack: () -> Unit, id: String): Unit

@Composable
private fun GisFeatureItemRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    checkAutoSyncOnNavigate: (Any?) -> Unit,
    navigator: Navigator,
    onNavigateForResult: (String, Any?) -> Unit,
    backStackEntry: BackStackEntry
) {
    // A missing featureId becomes an empty string and, unlike the text fields below, is not
    // URL-decoded.
    val featureId = backStackEntry.query<String>("featureId") ?: ""
    val entityName = (backStackEntry.query<String>("entityName") ?: "").decodeURLParam()
    val entityItemDescription = (backStackEntry.query<String>("description") ?: "").decodeURLParam()
    // The fallback is built before decoding, so a missing displayValue with featureId "42" yields
    // "Feature 42".
    val displayValue = (backStackEntry.query<String>("displayValue") ?: "Feature $featureId").decodeURLParam()
    // Stays null when absent and reaches the view model as null.
    val parentDomainItemId = backStackEntry.query<Long>("parentDomainItemId")
    val gisFeatureModeName = backStackEntry.query<String>("gisFeatureMode")
    // Feature geometry passed through the route; defaults to empty when absent.
    val featureGeometryEncoded = backStackEntry.query<String>("featureGeometry")
        ?: ""
    // Only a missing mode falls back to GIS_FEATURE_MODE; a name that matches no enum constant
    // makes valueOf throw IllegalArgumentException.
    val gisFeatureMode = gisFeatureModeName?.let { modeName ->
        GISFeatureMode.valueOf(modeName)
    } ?: GISFeatureMode.GIS_FEATURE_MODE
    // Keying remember on all seven inputs keeps the same parameter lambda across recompositions
    // and builds a new one only when a route value changes.
    val gisFeatureItemViewModel = koinViewModel(
        vmClass = GISFeatureItemViewModel::class,
        parameters = remember(
            featureId,
            featureGeometryEncoded,
            entityName,
            entityItemDescription,
            displayValue,
            parentDomainItemId,
            gisFeatureMode
        ) {
            {
                // The values are positional, so this order is the order in which the view model
                // definition receives them.
                parametersOf(
                    featureId,
                    featureGeometryEncoded,
                    entityName,
                    entityItemDescription,
                    displayValue,
                    parentDomainItemId,
                    gisFeatureMode
                )
            }
        }
    )
    // Remembering per view model keeps the callback's identity stable, so the screen is not handed
    // a new lambda on each recomposition.
    val onValueChanged = remember(gisFeatureItemViewModel) {
        { event: AttributeEditorUiEvent.ValueChangedEvent ->
            onGisFeatureValueChanged(
                gisFeatureItemViewModel = gisFeatureItemViewModel,
                event = event
            )
        }
    }
    // Rebuilt only when the auto-sync check, navigator or default back action changes.
    val onNavigate = remember(checkAutoSyncOnNavigate, navigator, defaultOnBack) {
        { id: String ->
            onGisFeatureNavigateWithResult(
                checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
                navigator = navigator,
                defaultOnBack = defaultOnBack,
                id = id
            )
        }
    }
    // The screen receives displayValue, not the decoded entityName, as its entityName argument.
    GISFeatureItemScreen.Content(
        onValueChanged = onValueChanged,
        defaultOnBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        gisFeatureItemViewModel = gisFeatureItemViewModel,
        entityName = displayValue,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult
    )
}
