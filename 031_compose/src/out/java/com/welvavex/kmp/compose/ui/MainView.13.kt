/*
 * Maps navigation back-stack entries to screen content: each private composable reads what it
 * needs from a BackStackEntry and calls the matching screen's Content. The type-view entries only
 * forward the back callback, while the module entry decodes query and path arguments and builds
 * its navigation callbacks from the navigator and handlers passed in.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.ModuleScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewIntegerScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewPositionMetaDataScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewStringScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.query

/**
 * Each of the three type-view entries receives a backStackEntry but reads nothing from it, so
 * these screens take no route arguments.
 */
@Composable
private fun integerScreenEntry(
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    TypeViewIntegerScreen.Content(onBack =  defaultOnBack)
}

@Composable
private fun positionMetaDataScreenEntry(
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    TypeViewPositionMetaDataScreen.Content(onBack =  defaultOnBack)
}

@Composable
private fun stringScreenEntry(
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    TypeViewStringScreen.Content(onBack =  defaultOnBack)
}

@Composable
private fun moduleScreenEntry(
    windowSizeClass: WindowSizeClass,
    onNavigateForResult: (String, String) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry

) {

    // The query values are typed as nullable, so each is coalesced before use;
    // BOTTOM_BAR_SELECTION has no default and may reach the screen as null.
    val appName: String? = backStackEntry.query("APP_NAME", "")
    val bottomTabSelection: String? = backStackEntry.query("BOTTOM_BAR_SELECTION")
    val isAllProject: Boolean? = backStackEntry.query("IS_ALL_PROJECTS", false)

    ModuleScreen.Content(
        windowSizeClass = windowSizeClass,
        appName = appName ?: "",
        isSingleApp = backStackEntry.path<Boolean>("isSingleApp") ?: false,
        bottomTabSelection = bottomTabSelection,
        isAllProjects = isAllProject ?: false,
        onNavigateForResult = onNavigateForResult,
        onAutoSyncNavigate = { route: String ->
            moduleScreenAutoSyncNavigate(
                checkAutoSyncOnNavigate,
                navigator,
                defaultOnNavigatePopUpTo,
                defaultOnBack,
                route
            )
        },
        onPopUp = {
            navigator.goBack(PopUpTo("/projects-list", false))
        }
    )
}
