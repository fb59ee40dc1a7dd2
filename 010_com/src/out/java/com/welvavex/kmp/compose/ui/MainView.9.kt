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

// GIS feature item destination: reads the feature values from the back stack entry's query,
// keeps a view model and its callbacks remembered, and shows the feature item screen.
@Composable
private fun GISFeatureItemDestination(
    defaultOnBack: () -> Unit,
    onBackWithResult: (String) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigateForResult: (String, String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // Gather navigation args and forward them to GISFeatureItemScreen.Content().
    val featureId = backStackEntry.query<String>("featureId") ?: ""
    val entityName = backStackEntry.query<String>("entityName") ?: ""
    val description = backStackEntry.query<String>("description") ?: ""
    val featureTitle = backStackEntry.query<String>("displayValue") ?: "Feature $featureId"
    val gisFeatureGeometry = backStackEntry.query<String>("featureGeometry") ?: ""
    // Unlike the string arguments, parentId has no default and stays null when the query lacks it.
    val parentId = backStackEntry.query<Long>("parentDomainItemId")
    val modeName = backStackEntry.query<String>("gisFeatureMode")
    // A missing gisFeatureMode query falls back to GIS_FEATURE_MODE, but a name that matches no
    // GISFeatureMode constant makes valueOf throw IllegalArgumentException.
    val mode = modeName?.let { GISFeatureMode.valueOf(it) } ?: GISFeatureMode.GIS_FEATURE_MODE
    // Keyed on every argument, so Koin gets a new parameter lambda only when a query value
    // changes. The parametersOf order is the order the view model definition receives them.
    val factory = remember(featureId, gisFeatureGeometry, entityName, description, featureTitle, parentId, mode) {
        { parametersOf(featureId, gisFeatureGeometry, entityName, description, featureTitle, parentId, mode) }
    }
    val viewModel = koinViewModel(
        vmClass = GISFeatureItemViewModel::class,
        parameters = factory
    )
    // Keyed on the view model so the screen keeps the same callback across recompositions.
    val onValueChanged = remember(viewModel) {
        { event: AttributeEditorUiEvent.ValueChangedEvent -> MainView_lambda_163_lambda_162_lambda_161_lambda_160_lambda_159_lambda_158_lambda_151_lambda_150_lambda_130_lambda_126_lambda_125(viewModel, event) }
    }
    val pop = defaultOnBack
    val onBackWithResult = onBackWithResult
    val stateHolder = viewModel
    val titleText = featureTitle
    // Rebuilt only when one of the three captured values changes.
    val onNavigate = remember(
        checkAutoSyncOnNavigate,
        navigator,
        pop
    ) {
        { featureId: String -> MainView_lambda_163_lambda_162_lambda_161_lambda_160_lambda_159_lambda_158_lambda_151_lambda_150_lambda_130_lambda_129_lambda_128(checkAutoSyncOnNavigate, navigator, pop, featureId) }
    }
    val onNavigateForResult = onNavigateForResult
    GISFeatureItemScreen.Content(
        onValueChanged = onValueChanged,
        onBack = pop,
        onBackWithResult = onBackWithResult,
        viewModel = stateHolder,
        title = titleText,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult
    )
}
