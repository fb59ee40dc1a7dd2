/*
 * Builds the app's navigation graph with PreCompose: MainView remembers one Navigator, hands it to
 * ContactLogApp and registers one scene per route, each delegating to a private route function.
 * The push, single-top push and go-back lambdas are built once inside the graph builder and passed
 * down, so only the domain item screen receives the navigator itself. Most routes report a screen
 * view to analytics through LaunchedEffect(Unit). The domain item route reads its arguments from
 * the BackStackEntry query string.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.AppChooserFromListScreen
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.kmp.compose.ui.screens.HomeScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import moe.tlaster.precompose.navigation.rememberNavigator

@Composable
private fun appChooserRoute(
    it: BackStackEntry,
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit
) {
    info("++++++ MainView: AppChooserScreen.route")
    // Keyed on Unit, so the screen-view event fires when this scene enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { analytics.screenView(screenName = ScreenName.App_Chooser, emptyMap()) }
    // Each navigation request first passes through checkAutoSyncOnNavigate and is then pushed; in
    // MainView that hook has an empty body, so only the push has an effect.
    AppChooserScreen.Content(
        onBack = defaultOnBack,
        onNavigate = { route ->
            checkAutoSyncOnNavigate(route)
            defaultOnNavigate(route)
        }
    )
}

@Composable
private fun appChooserFromListRoute(
    it: BackStackEntry,
    defaultOnBack: () -> Unit
) {
    AppChooserFromListScreen.Content(
        onBack = defaultOnBack)
}

@Composable
private fun bottomNavigationBarRoute(
    it: BackStackEntry,
    defaultOnBack: () -> Unit
) {
    BottomNavigationBarScreen.Content(
        onBack = defaultOnBack)
}

@Composable
private fun domainItemRoute(
    it: BackStackEntry,
    analytics: AnalyticsInterface,
    navController: Navigator
) {
    LaunchedEffect(Unit) { analytics.screenView(screenName = ScreenName.Domain_Item, emptyMap()) }
    // Only isCreate has a fallback (false); the ids and navModel stay null when absent, e.g.
    // "?isCreate=true&internalId=5" gives isCreate true, internalId 5 and navModel null.
    val isCreate = it.query<Boolean>("isCreate") ?: false
    val internalId = it.query<Long>("internalId")
    val navModel = it.query<String>("navModel")
    val parentDomainItemInternalId = it.query<Long>("parentDomainItemInternalId")

    DomainItemScreen.DomainItemContent(
        isCreate = isCreate,
        internalId = internalId,
        domainListItemNavigationModel = navModel,
        parentDomainItemInternalId = parentDomainItemInternalId,
        navController = navController
    )
}

@Composable
private fun homeRoute(
    it: BackStackEntry,
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit
) {
    LaunchedEffect(Unit) { analytics.screenView(screenName = ScreenName.Home, emptyMap()) }
    // Logout is handled by popping the back stack through defaultOnBack rather than by navigating
    // to a login route.
    HomeScreen.Content(
        onNavigate = {
            checkAutoSyncOnNavigate(it)
            // The login route is opened as a single top destination
            if (it == "/login") {
                defaultOnNavigateLaunchSingleTop(it)
            } else {
                // Every other route is pushed with a plain navigate, so opening it twice stacks
                // two entries.
                defaultOnNavigate(it)
            }
        },
        onLogout = { defaultOnBack() }
    )
}

@Composable
fun MainView(
    analytics: AnalyticsInterface,
    defaultViewModel: DefaultViewModelInterface?,
    onNavigateLaunchSingleTop: (String) -> Unit,
    startDestination: String,
    onInitialLaunch: () -> Unit
) {
    // Keyed on Unit, this runs onInitialLaunch once when MainView enters composition; the empty
    // onDispose is required by the DisposableEffect API.
    DisposableEffect(Unit) {
        onInitialLaunch()
        onDispose { }
    }

    // rememberNavigator keeps the same Navigator across recompositions, so the back stack is not
    // lost when MainView recomposes.
    val navigator: Navigator = rememberNavigator()

    ContactLogApp(
        navigator = navigator,
        startDestination = startDestination) {

        // These lambdas capture the navigator, so every screen navigates on the same back stack.
        val defaultOnNavigate: (String) -> Unit = { route -> navigator.navigate(route) }
        // Navigates like defaultOnNavigate, but as a single top destination.
        val defaultOnNavigateLaunchSingleTop: (String) -> Unit = { route -> navigator.navigate(route, NavOptions(launchSingleTop = true)) }
        val defaultOnBack: () -> Unit = { navigator.goBack() }
        // Receives the target route before each push from the app chooser and home screens; its
        // body is empty here.
        val checkAutoSyncOnNavigate: (String) -> Unit = { }

        // region App Chooser section
        scene(route = startDestination) {
            // The start destination is bound to the app chooser, so whatever route string the
            // caller passes as startDestination opens that screen.
            appChooserRoute(this, analytics, defaultOnBack, checkAutoSyncOnNavigate, defaultOnNavigate)
        }

        scene(route = Screen.AppChooserFromList.route) {
            appChooserFromListRoute(this, defaultOnBack)
        }

        // endregion App Chooser section

        // region Bottom Navigation Bar section

        scene(route = Screen.BottomNavigationBar.route) {
            bottomNavigationBarRoute(this, defaultOnBack)
        }

        scene(
            route = Screen.Home.route,
            deepLinks = listOf("${Secrets.DEEP_LINK_URI}${Screen.Home.route}")
        ) {
            homeRoute(this, analytics, checkAutoSyncOnNavigate, defaultOnNavigateLaunchSingleTop, defaultOnNavigate, defaultOnBack)
        }

        scene(route = Screen.DomainItem.route) {
            // This screen gets the navigator itself instead of callbacks, so it performs its own
            // navigation.
            domainItemRoute(this, analytics, navigator)
        }

        // endregion Bottom Navigation Bar section
    }
}
