package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.screens.ModuleScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.query

/** Dispatches ValueChangedEvent to the 3D model attributes ViewModel. */
private fun modelAttributeValueChanged(modelAttributesViewModel: ModelAttributesViewModel,
                                       it: AttributeEditorUiEvent.ValueChangedEvent) {
    modelAttributesViewModel.onValueChanged(it)
}

/** Runs the auto-sync check, then navigates to 3D model attribute routes or goes back otherwise. */
private fun checkAutoSyncAndNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onBack: () -> Unit,
    route: String
) {
    // The auto-sync check runs for every route, including those that end in going back.
    checkAutoSyncOnNavigate(route)
    // Only routes under the 3D model attributes base are pushed; every other route goes back
    // through onBack instead of navigating.
    if ("/3d-model-attributes-screen".matchesRouteWithBase(route)) {
        navigator.navigate(route)
    } else {
        onBack.invoke()
    }
}


/** Renders ModuleScreen from a BackStackEntry using its query-string and path params. */
@Composable
private fun mainViewContent(
    onNavigateForResult: (String, Any?) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigatePopUpTo: (Any?) -> Unit,
    defaultOnBack: () -> Unit,
    it: BackStackEntry
) {
    // The query result is nullable even with a default, so it falls back to an empty name.
    val appName = it.query<String>("APP_NAME", "") ?: ""
    val selectedOptionId: String? = it.query<String>("BOTTOM_BAR_SELECTION")
    val isAllProjects =
        it.query<Boolean>("IS_ALL_PROJECTS", false) ?: false
    // Read from the path, not the query; an absent value means false.
    val isSingleApp =
        it.path<Boolean>("isSingleApp") ?: false

    // Keyed on the callbacks, so the same lambda is kept across recompositions until one of them
    // changes.
    val navigate: (String) -> Unit = remember(
        checkAutoSyncOnNavigate, navigator, defaultOnNavigatePopUpTo, defaultOnBack
    ) {
        { route: String ->
            navigateWithAutoSync(
                checkAutoSyncOnNavigate,
                navigator,
                defaultOnNavigatePopUpTo,
                defaultOnBack,
                route
            )
        }
    }

    // Pops back to "/projects-list", keeping that entry on the stack.
    val onBack: () -> Unit = remember(navigator) {
        { navigator.goBack(PopUpTo("/projects-list", false)) }
    }
    ModuleScreen.Content(
        appName = appName,
        isSingleApp = isSingleApp,
        selectedOptionId = selectedOptionId,
        isAllProjects = isAllProjects,
        onNavigateForResult = onNavigateForResult,
        onNavigate = navigate,
        onBack = onBack
    )
}
