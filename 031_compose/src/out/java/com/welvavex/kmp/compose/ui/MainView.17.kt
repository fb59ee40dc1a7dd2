/*
 * Maps route strings to screen composables and hands each screen the navigation callbacks it
 * needs. The callbacks are built once per call of the route builder, as thin wrappers over a
 * single shared Navigator, and are then captured by every scene block, so all screens drive the
 * same back stack. The three private helpers differ only in the NavOptions they pass. Screens
 * leave in one of three ways: plain back, back with a result delivered to a caller suspended in
 * navigateForResult, or a forward navigation using one of the three push styles. Some screens get
 * the Navigator itself instead of, or as well as, the wrappers.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder

/**
 * Uses default NavOptions, so each call pushes a new entry even when the same route is already on
 * top; two calls with "/home" leave two "/home" entries stacked.
 */
private fun navigate(navigator: Navigator, route: String) =
    navigator.navigate(route = route)

/**
 * With launchSingleTop, a route that is already the top entry is reused instead of pushed again;
 * for a stack [/login, /home], navigating to "/home" keeps two entries instead of making three.
 */
private fun navigateLaunchSingleTop(navigator: Navigator, route: String) =
    navigator.navigate(route, NavOptions(launchSingleTop = true))

/**
 * PopUpTo.First(inclusive = true) removes every entry down to and including the first one before
 * pushing, so the new route becomes the only entry; for a stack [/login, /home, /settings],
 * navigating to "/projects-list" leaves just [/projects-list], and back then has nothing to return
 * to.
 */
private fun navigatePopUpTo(navigator: Navigator, route: String) =
    navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First(inclusive = true)))

// Registers every scene of the app's NavHost together with the shared navigation callbacks.
@Suppress("LongMethod")
private fun RouteBuilder.registerMainViewRoutes(
    navigator: Navigator,
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (route: String) -> Unit,
    windowSizeClass: WindowSizeClass,
    snackbarDelegate: SnackbarDelegate
) {
    // Pops only the top entry and carries no result, so a caller waiting in navigateForResult gets
    // nothing back from this path.
    val defaultOnBack: () -> Unit = { navigator.goBack() }
    // Pops the current scene and passes result to the entry that opened it through
    // onNavigateForResult; the value is untyped, so sender and receiver must agree on its runtime
    // type.
    val onBackWithResult: (result: Any) -> Unit = { result: Any -> navigator.goBackWith(result = result) }
    // A suspend lambda, so screens must call it from a coroutine; it resumes only when the pushed
    // scene is popped, and its Any? result has to be cast and null-checked by the caller.
    val onNavigateForResult: suspend (route: String) -> Any? = { route: String ->
        navigator.navigateForResult(route)
    }
    // Wrapped in a lambda so screens depend on a (String) -> Unit callback and not on Navigator or
    // NavOptions.
    val defaultOnNavigate: (route: String) -> Unit = { route: String ->
        navigate(navigator = navigator, route = route)
    }
    val defaultOnNavigateLaunchSingleTop: (route: String) -> Unit = { route: String ->
        navigateLaunchSingleTop(navigator = navigator, route = route)
    }
    val defaultOnNavigatePopUpTo: (route: String) -> Unit = { route: String ->
        navigatePopUpTo(navigator = navigator, route = route)
    }

    // Each scene matches the exact route string given here, so callers must spell it the same way;
    // the spellings are mixed, for example "/viewsListScreen", "/module_detail/…" and
    // "/3dViewerWebView" alongside hyphenated routes.
    scene(route = "/attachments") { backStackEntry ->
        AttachmentsScreen(
            analytics = analytics,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    // Gets checkAutoSyncOnNavigate alongside defaultOnNavigate; the route-taking callback is kept
    // separate from the navigation itself, so the screen decides whether and when to call it.
    scene(route = "/app-chooser") { backStackEntry ->
        AppChooserScreen(
            analytics = analytics,
            defaultOnBack = defaultOnBack,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/app-chooser-from-list") { backStackEntry ->
        AppChooserFromListsScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/bottom-navigation-bar") { backStackEntry ->
        BottomNavigationBarScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/domain-item") { backStackEntry ->
        DomainItemScreen(
            analytics = analytics,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    // Receives both the single-top and the plain push, so the screen can choose per destination
    // whether a repeat tap may stack a duplicate entry.
    scene(route = "/home") { backStackEntry ->
        HomeScreen(
            analytics = analytics,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigateLaunchSingleTop = defaultOnNavigateLaunchSingleTop,
            defaultOnNavigate = defaultOnNavigate,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/viewsListScreen") { backStackEntry ->
        ViewsListScreen(
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/3dViewerWebView") { backStackEntry ->
        ViewerWebViewScreen(
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    // Map scenes such as this one get the raw navigator as well as the back callbacks, so
    // navigation they start does not go through the three helpers above.
    scene(route = "/stand-alone-map-drawing-view") { backStackEntry ->
        StandAloneMapDrawingViewScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/advance-locate-map-view") { backStackEntry ->
        AdvanceLocateMapViewScreen(
            defaultOnBack = defaultOnBack,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/application-map-view") { backStackEntry ->
        ApplicationMapViewScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/document-signature-state-screen") { backStackEntry ->
        DocumentSignatureStateScreen(
            onBackWithResult = onBackWithResult,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/gis-feature-advance-locate-map-view") { backStackEntry ->
        GISFeatureAdvanceLocateMapViewScreen(
            defaultOnBack = defaultOnBack,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/stand-alone-map-view") { backStackEntry ->
        StandAloneMapViewScreen(
            defaultOnBack = defaultOnBack,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/stand-alone-add-child-map-view") { backStackEntry ->
        StandAloneAddChildMapViewScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/gis-feature-map-view") { backStackEntry ->
        GisFeatureMapViewScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    // Holds both ends of the result protocol: it can await a result from a scene it opens and also
    // return a result to whoever opened it.
    scene(route = "/capture-map-view") { backStackEntry ->
        CaptureMapViewScreen(
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            onNavigateForResult = onNavigateForResult,
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/domain-item-map-view") { backStackEntry ->
        DomainItemMapViewScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            backStackEntry = backStackEntry
        )
    }
    // Login gets no back callback, unlike Home, which has the same forward callbacks plus
    // defaultOnBack.
    scene(route = "/login") { backStackEntry ->
        LoginScreen(
            analytics = analytics,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigateLaunchSingleTop = defaultOnNavigateLaunchSingleTop,
            defaultOnNavigate = defaultOnNavigate,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/modus-button") { backStackEntry ->
        ModusButtonScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/modus-badges") { backStackEntry ->
        ModusBadgesScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    // One of two scenes given windowSizeClass, the other being module_detail, and one of three
    // given the pop-up-to push, which can clear the whole back stack.
    scene(route = "/settings") { backStackEntry ->
        SettingsScreen(
            analytics = analytics,
            windowSizeClass = windowSizeClass,
            defaultOnBack = defaultOnBack,
            defaultOnNavigatePopUpTo = defaultOnNavigatePopUpTo,
            defaultOnNavigate = defaultOnNavigate,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/signature-capture") { backStackEntry ->
        SignatureCaptureScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-assets") { backStackEntry ->
        TypeViewAssetsScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-coded-value") { backStackEntry ->
        TypeViewCodedValueScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-date") { backStackEntry ->
        TypeViewDateScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-double") { backStackEntry ->
        TypeViewDoubleScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-geometry") { backStackEntry ->
        TypeViewGeometryScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-integer") { backStackEntry ->
        TypeViewIntegerScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-position-meta-data") { backStackEntry ->
        TypeViewPositionMetaDataScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/type-view-string") { backStackEntry ->
        TypeViewStringScreen(
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    // The {isSingleApp} segment is a path parameter, so a route such as "/module_detail/true"
    // matches here and the value is read from backStackEntry; a bare "/module_detail" has no
    // segment to fill it and does not match this pattern.
    scene(route = "/module_detail/{isSingleApp}") { backStackEntry ->
        ModuleDetailScreen(
            windowSizeClass = windowSizeClass,
            onNavigateForResult = onNavigateForResult,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            navigator = navigator,
            defaultOnNavigatePopUpTo = defaultOnNavigatePopUpTo,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    // Receives navigator::navigate directly rather than defaultOnNavigate, so it can pass its own
    // NavOptions; it is the only scene given snackbarDelegate.
    scene(route = "/3d-model-attributes-screen") { backstackEntry ->
        Model3dAttributesScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            onNavigate = navigator::navigate,
            onNavigateForResult = onNavigateForResult,
            snackbarDelegate = snackbarDelegate,
            backStackEntry = backstackEntry
        )
    }
    // Gets both the navigator and onNavigateForResult, so result-returning flows go through the
    // shared suspend wrapper while other moves use the navigator itself.
    scene(route = "/gis-feature-screen") { backStackEntry ->
        GISFeatureScreen(
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            navigator = navigator,
            onNavigateForResult = onNavigateForResult,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/sync_summary") { backStackEntry ->
        SyncSummaryScreen(
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            navigator = navigator,
            defaultOnNavigate = defaultOnNavigate,
            backStackEntry = backStackEntry
        )
    }
    // The only callbacks passed are the navigator and onNavigateForResult, so any back or forward
    // move from this screen goes through the navigator directly and not through the wrappers.
    scene(route = "/gis-feature-edit") { backStackEntry ->
        GISFeatureEditScreen(
            navigator = navigator,
            onNavigateForResult = onNavigateForResult,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/gis-feature-create-screen") { backStackEntry ->
        GISFeatureCreateScreen(
            navigator = navigator,
            defaultOnNavigate = defaultOnNavigate,
            defaultOnBack = defaultOnBack,
            onNavigateForResult = onNavigateForResult,
            backStackEntry = backStackEntry
        )
    }
    // The third scene holding defaultOnNavigatePopUpTo, which lets it replace the entire back
    // stack with the next route rather than pushing onto it.
    scene(route = "/projects-list") { backStackEntry ->
        ProjectsListScreen(
            analytics = analytics,
            defaultOnBack = defaultOnBack,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            defaultOnNavigatePopUpTo = defaultOnNavigatePopUpTo,
            backStackEntry = backStackEntry
        )
    }
    scene(route = "/documents-properties-view") { backStackEntry ->
        DocumentsPropertiesViewScreen(
            defaultOnBack = defaultOnBack,
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            onBackWithResult = onBackWithResult,
            backStackEntry = backStackEntry
        )
    }
    // Returns its outcome through onBackWithResult, which pairs with a caller that opened it using
    // onNavigateForResult; leaving through defaultOnBack instead hands that caller no value.
    scene(route = "/alt-image-markup") { backStackEntry ->
        AltImageMarkupScreen(
            onBackWithResult = onBackWithResult,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
    // Like ViewsListScreen and ViewerWebViewScreen, it is passed the same trio of
    // checkAutoSyncOnNavigate, plain push and plain back, so it never uses single-top or pop-up-to
    // behaviour.
    scene(route = "/project-details") { backStackEntry ->
        ProjectDetailsScreen(
            checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
            defaultOnNavigate = defaultOnNavigate,
            defaultOnBack = defaultOnBack,
            backStackEntry = backStackEntry
        )
    }
}
