package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.screens.AppChooserFromListScreen
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query

@Composable
private fun appChooserRoute(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    info("++++++ MainView: AppChooserScreen.route")
    // Called directly in the composable body, so a screen view is logged on every recomposition of
    // this route, not once per visit.
    analytics.screenView(ScreenName.App_Chooser, emptyMap())

    // Keyed on both callbacks, so onNavigate stays the same instance across recompositions and is
    // rebuilt only when either callback changes.
    val onNavigate: (String) -> Unit = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { appChooserNavigate(checkAutoSyncOnNavigate, defaultOnNavigate, it) }
    }

    AppChooserScreen.Content(onBack = defaultOnBack, onNavigate = onNavigate)
}

// The login route is opened single-top; every other route navigates normally.
private fun appChooserNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    // The auto-sync check runs before every navigation from this screen, including the login
    // route.
    checkAutoSyncOnNavigate(route)
    if (route == "/login") {
        defaultOnNavigateLaunchSingleTop(route)
    } else {
        defaultOnNavigate(route)
    }
}

@Composable
private fun appChooserFromListRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
    AppChooserFromListScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun bottomNavigationBarRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
    BottomNavigationBarScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun domainItemRoute(
    analytics: AnalyticsInterface,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    analytics.screenView(ScreenName.Domain_Item, emptyMap())

    // A missing isCreate flag means false; the other query values stay null when absent and are
    // passed on as null.
    val isCreate = backStackEntry.query<Boolean>("isCreate") ?: false
    val internalId = backStackEntry.query<Long>("internalId")
    val dataString = backStackEntry.query<String>("navModel")
    val parentDomainItemId = backStackEntry.query<Long>("parentDomainItemInternalId")

    DomainItemScreen.DomainItemContent(
        isCreate = isCreate,
        internalIdIn = internalId,
        parentDomainItemId = parentDomainItemId,
        dataString = dataString,
        navigator = navigator,
    )
}
