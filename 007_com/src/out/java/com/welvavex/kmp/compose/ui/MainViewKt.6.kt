/*
 * Turns a back stack entry's query values into arguments for a GIS feature item screen. Those
 * values are read first, because they both key and parameterise the Koin view model. The view
 * model and its captured values then feed the remembered callbacks handed to the screen.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.screens.GISFeatureItemScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Builds the feature item screen for a back stack entry: it reads the feature arguments from the
// entry's query string, keeps the view model parameters and callbacks remembered, and shows the screen.
// The helpers featureAttributeChanged and featureNavigateBack are declared elsewhere.

/**
 * Feature screen content builder.
 */
@Composable
private fun featureScreenContent(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigateForResult: (NavigationNode, Any?) -> Unit,
    backStackEntry: BackStackEntry
) {
    // Absent query values become empty strings, so the view model never receives null for these
    // texts.
    val featureId = backStackEntry.query<String>("featureId") ?: ""
    val entityName = backStackEntry.query<String>("entityName") ?: ""
    val description = backStackEntry.query<String>("description") ?: ""
    // For example, featureId "42" with no displayValue gives "Feature 42", and with neither
    // present it gives "Feature ".
    val selectedEntityValue = backStackEntry.query<String>("displayValue") ?: "Feature $featureId"
    // Unlike the strings, parentDomainItemId stays null when absent and is passed on as null.
    val parentDomainItemId = backStackEntry.query<Long>("parentDomainItemId")
    val gisFeatureMode = backStackEntry.query<String>("gisFeatureMode")?.let {
        // valueOf throws IllegalArgumentException for text that matches no constant name, so only
        // a missing value falls back to GIS_FEATURE_MODE.
        GISFeatureMode.valueOf(it)
    } ?: GISFeatureMode.GIS_FEATURE_MODE
    val featureGeometry = backStackEntry.query<String>("featureGeometry") ?: ""

    val gisFeatureItemViewModel: GISFeatureItemViewModel = koinViewModel(
        parameters = remember(featureId, featureGeometry, entityName, description, selectedEntityValue, parentDomainItemId, gisFeatureMode) {
            {
                // parametersOf is positional, so this order is what the view model definition
                // receives.
                parametersOf(featureId, featureGeometry, entityName, description, selectedEntityValue, parentDomainItemId, gisFeatureMode)
            }
        }
    )

    // entityName is given the display value rather than the entityName query. The remember keys
    // keep each callback instance until a captured value changes.
    GISFeatureItemScreen.Content(
        onAttributeValueChanged = remember(gisFeatureItemViewModel) {
            { event: AttributeEditorUiEvent.ValueChangedEvent ->
                featureAttributeChanged(gisFeatureItemViewModel, event)
            }
        },
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        viewModel = gisFeatureItemViewModel,
        entityName = selectedEntityValue,
        onNavigateBackForSync = remember(checkAutoSyncOnNavigate, navigator, defaultOnBack) {
            { navigateRoute: String ->
                featureNavigateBack(
                    checkAutoSyncOnNavigate,
                    navigator,
                    defaultOnBack,
                    navigateRoute
                )
            }
        },
        onNavigateForResult = onNavigateForResult
    )
}
