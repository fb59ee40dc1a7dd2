/*
 * Turns navigation back stack entries into screen content for four destinations. The domain item
 * and home entries log an analytics screen view when they first compose. The domain item entry
 * reads its arguments from the route's query parameters. The home and views list entries pass each
 * route their screen requests, together with the navigation callbacks, to onHomeNavigate or
 * onViewsListNavigate.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.kmp.compose.ui.screens.HomeScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query

// Composable entries for the bottom navigation bar, the domain item, home and views list screens,
// which read their navigation arguments from the back stack entry and show their screen.
@Composable
private fun bottomNavigationBarEntry(
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    BottomNavigationBarScreen.Content(
        onBack = defaultOnBack
    )
}

@Composable
private fun domainItemEntry(
    analytics: AnalyticsInterface,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Keyed on Unit, this effect runs once when the entry enters composition and not on
    // recomposition, so each visit logs one screen view.
    LaunchedEffect(Unit) { analytics.screenView(ScreenName.Domain_Item, emptyMap()) }
    // A missing isCreate query becomes false, while a missing internalId or parent id stays null
    // and reaches the screen as null.
    val isCreate = backStackEntry.query<Boolean>("isCreate") ?: false
    val internalId = backStackEntry.query<Long>("internalId")
    // The navModel value is URL-decoded before use; if it is absent, the safe call skips decoding
    // and dataString is null.
    val dataString = backStackEntry.query<String>("navModel")?.decodeURLParam()
    val parentDomainItemId = backStackEntry.query<Long>("parentDomainItemInternalId")

    DomainItemScreen.DomainItemContent(
        isCreate = isCreate,
        internalId = internalId,
        parentDomainItemId = parentDomainItemId,
        dataString = dataString,
        navigator = navigator
    )
}

@Composable
private fun homeEntry(
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // Logs the Home screen view once per composition of this entry, the same way as the domain
    // item entry.
    LaunchedEffect(Unit) { analytics.screenView(ScreenName.Home, emptyMap()) }
    HomeScreen.Content(
        onNavigate = { navRoute: String ->
            run {
                // The route the home screen asks for goes to onHomeNavigate with all three
                // navigation callbacks, which choose how to navigate.
                onHomeNavigate(
                    checkAutoSyncOnNavigate,
                    defaultOnNavigateLaunchSingleTop,
                    defaultOnNavigate,
                    navRoute
                )
            }
        },
        onBack = { defaultOnBack() }
    )
}

@Composable
private fun viewsListEntry(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // This entry logs no screen view; each requested route goes to onViewsListNavigate with the
    // auto-sync check and default navigate callbacks.
    ViewsListScreen.Content(
        onNavigate = { route ->
            onViewsListNavigate(
                checkAutoSyncOnNavigate,
                defaultOnNavigate, route
            )
        },
        onBack = { defaultOnBack() },
    )
}
