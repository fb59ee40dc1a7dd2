/*
 * Builds the module screen from navigation arguments and wires its navigation callbacks.
 * MainViewScreen reads query and path values from the back-stack entry, fills in defaults for
 * missing ones, and passes them to ModuleScreen.Content along with remembered navigation lambdas.
 * onRouteSelected runs the auto-sync check before it decides whether to navigate or fall back.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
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

@Composable
private fun MainViewScreen(
    windowSizeClass: WindowSizeClass,
    onNavigateForResult: (route: String, result: Boolean) -> Unit,
    checkAutoSyncOnNavigate: (route: String) -> Unit,
    navigator: Navigator,
    defaultOnNavigatePopUpTo: (route: String) -> Unit,
    defaultOnBack: () -> Unit,
    it: BackStackEntry
) {
    // An absent app name becomes an empty string, and an absent all-projects flag or isSingleApp
    // path value becomes false.
    val appName = it.query<String>("APP_NAME", "")
    val bottomBarSelection = it.query<String>("BOTTOM_BAR_SELECTION")
    val isAllProjectsCheckBox = it.query<Boolean>("IS_ALL_PROJECTS", false) ?: false
    // Each remember key rebuilds its callback only when a captured argument changes, so Content
    // receives the same lambda across recompositions.
    ModuleScreen.Content(
        windowSizeClass = windowSizeClass,
        appName = appName ?: "",
        isSingleApp = it.path<Boolean>("isSingleApp") ?: false,
        bottomBarSelection = bottomBarSelection,
        isAllProjectsCheckBox = isAllProjectsCheckBox,
        onNavigateForResult = onNavigateForResult,
        onNavigate = remember(checkAutoSyncOnNavigate, navigator, defaultOnNavigatePopUpTo, defaultOnBack) {
            { route: String ->
                onNavigateWithAutoSync(checkAutoSyncOnNavigate, navigator, defaultOnNavigatePopUpTo, defaultOnBack, route)
            }
        },
        // Going back from here always returns to the projects list
        onBack = remember(navigator) {
            { navigator.goBack(PopUpTo("/projects-list", false)) }
        }
    )
}

/**
 * Forwards the editor's value change to the view model as is.
 */
private fun onAttributeValueChanged(
    modelAttributeViewModel: ModelAttributesViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent,
) {
    modelAttributeViewModel.onValueChanged(event)
}

private fun onRouteSelected(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnBack: () -> Unit,
    route: String
) {
    // The auto-sync check runs for every route, including routes that end in defaultOnBack.
    checkAutoSyncOnNavigate(route)
    when {
        // Only routes that match the 3D model attributes base are pushed onto the stack; every
        // other route calls defaultOnBack instead.
        matchesRouteWithBase("/3d-model-attributes-screen", route) -> navigator.navigate(route)
        else -> defaultOnBack()
    }
}
