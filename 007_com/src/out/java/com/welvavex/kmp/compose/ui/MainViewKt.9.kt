/*
 * Builds the app's navigation graph on a precompose RouteBuilder. It first wraps the shared
 * Navigator in a small set of callbacks: plain back, back with a result, suspend
 * navigate-for-result, and three navigate variants that each pass the navigator and route to their
 * own helper. It then registers each route string with scene, and each scene's content gets a
 * BackStackEntry plus only the callbacks and shared objects its screen uses. Some screens also get
 * the raw navigator. Screens that can navigate away usually also receive checkAutoSyncOnNavigate.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder

// Registers the routes of the navigation graph. Each scene's content is rendered by the
// matching member declared in the other parts of this class, which receives the shared
// navigation callbacks built here.
private fun `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150`(
    navigator: Navigator,
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    windowSizeClass: WindowSizeClass,
    snackbarDelegate: SnackbarDelegate?,
    it: RouteBuilder
) {
    // Pops the current entry off the back stack. Nearly every screen uses this as its back action,
    // but not /domain-item, /login, /sync_summary or /gis-feature-edit, which do not receive it.
    val onBack: () -> Unit = { navigator.goBack() }
    // Inside this lambda, it is the result value, not the outer RouteBuilder, because the lambda's
    // own parameter shadows it. The value, which may be null, is returned to whoever suspended in
    // navigateForResult for the entry being popped.
    val onBackWithResult: (Any?) -> Unit = { navigator.goBackWith(it) }
    // Suspends the calling coroutine until the opened route goes back with a result, then returns
    // that result as Any?. Callers must cast it themselves, and they must call this from a
    // coroutine because it is a suspend function.
    val onNavigateForResult: suspend (String) -> Any? = { route -> navigator.navigateForResult(route) }

    // Each of the three route callbacks takes only the route string and forwards it, with the
    // navigator, to a separate helper. This way a screen never needs the Navigator just to move
    // forward, and the three differ only in which helper runs.
    val onNavigate: (String) -> Unit = { route ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$16`(navigator, route)
    }
    // Passed only to /home and /login, alongside plain onNavigate, so those two screens can choose
    // between the two navigate helpers.
    val onNavigateLaunchSingleTop: (String) -> Unit = { route ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$17`(navigator, route)
    }
    // Passed to /settings, /module_detail and /projects-list, which also receive plain onNavigate.
    val onNavigatePopUpTo: (String) -> Unit = { route ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$18`(navigator, route)
    }

    // Each scene call binds a route string to composable content. The backStackEntry is handed
    // through unchanged, so the screen can read its own arguments from it.
    it.scene(route = "/attachments") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$19`(
            analytics, onBack, backStackEntry
        )
    }

    // /app-chooser gets checkAutoSyncOnNavigate and onNavigate, but /app-chooser-from-list below
    // gets only onBack, so that one cannot move forward except through what its content does
    // itself.
    it.scene(route = "/app-chooser") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$22`(
            analytics, onBack, checkAutoSyncOnNavigate, onNavigate, backStackEntry
        )
    }

    it.scene(route = "/app-chooser-from-list") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$23`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/bottom-navigation-bar") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$24`(
            onBack, backStackEntry
        )
    }

    // This screen receives the raw navigator instead of onBack. Any back or forward movement goes
    // through that object directly.
    it.scene(route = "/domain-item") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$25`(
            analytics, navigator, backStackEntry
        )
    }

    // /home receives every general navigation callback except the result-based ones. It also
    // receives analytics, as do /attachments, /app-chooser, /domain-item, /login, /settings and
    // /projects-list.
    it.scene(route = "/home") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$30`(
            analytics, checkAutoSyncOnNavigate, onNavigateLaunchSingleTop, onNavigate, onBack, backStackEntry
        )
    }

    it.scene(route = "/viewsListScreen") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$35`(
            checkAutoSyncOnNavigate, onNavigate, onBack, backStackEntry
        )
    }

    it.scene(route = "/3dViewerWebView") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$40`(
            checkAutoSyncOnNavigate, onNavigate, onBack, backStackEntry
        )
    }

    // The map scenes from here on all receive the raw navigator. Drawing, add-child, GIS-feature
    // and domain-item map views also get onBackWithResult, so they can return a value to a caller
    // waiting in navigateForResult.
    it.scene(route = "/stand-alone-map-drawing-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$45`(
            onBack, onBackWithResult, navigator, backStackEntry
        )
    }

    it.scene(route = "/advance-locate-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$51`(
            onBack, navigator, backStackEntry
        )
    }

    it.scene(route = "/document-signature-state-screen") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$52`(
            onBackWithResult, onBack, backStackEntry
        )
    }

    it.scene(route = "/gis-feature-advance-locate-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$58`(
            onBack, navigator, backStackEntry
        )
    }

    it.scene(route = "/stand-alone-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$63`(
            onBack, navigator, backStackEntry
        )
    }

    it.scene(route = "/stand-alone-add-child-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$68`(
            onBack, onBackWithResult, navigator, backStackEntry
        )
    }

    it.scene(route = "/gis-feature-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$74`(
            onBack, onBackWithResult, navigator, backStackEntry
        )
    }

    // This is the only map scene without the raw navigator. Instead it gets both
    // onNavigateForResult and onBackWithResult, so it can open another screen, await its value,
    // and also return a value itself.
    it.scene(route = "/capture-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$79`(
            checkAutoSyncOnNavigate, onNavigate, onNavigateForResult, onBack, onBackWithResult, backStackEntry
        )
    }

    it.scene(route = "/domain-item-map-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$84`(
            onBack, onBackWithResult, navigator, backStackEntry
        )
    }

    // /login gets no onBack, so leaving it depends on the navigate callbacks it does receive.
    it.scene(route = "/login") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$87`(
            analytics, checkAutoSyncOnNavigate, onNavigateLaunchSingleTop, onNavigate, backStackEntry
        )
    }

    it.scene(route = "/modus-button") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$88`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/modus-badges") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$89`(
            onBack, backStackEntry
        )
    }

    // /settings and /module_detail are the only scenes that receive windowSizeClass.
    it.scene(route = "/settings") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$96`(
            analytics, windowSizeClass, onBack, onNavigatePopUpTo, onNavigate, checkAutoSyncOnNavigate, backStackEntry
        )
    }

    it.scene(route = "/signature-capture") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$97`(
            onBack, backStackEntry
        )
    }

    // The eight /type-view-* scenes each receive only onBack and their entry.
    it.scene(route = "/type-view-assets") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$98`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-coded-value") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$99`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-date") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$100`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-double") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$101`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-geometry") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$102`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-integer") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$103`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-position-meta-data") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$104`(
            onBack, backStackEntry
        )
    }

    it.scene(route = "/type-view-string") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$105`(
            onBack, backStackEntry
        )
    }

    // The {isSingleApp} segment is a path parameter, so any value in that position matches this
    // scene. The screen reads it from backStackEntry. For example, /module_detail/true matches
    // with isSingleApp equal to true.
    it.scene(route = "/module_detail/{isSingleApp}") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$111`(
            windowSizeClass, onNavigateForResult, checkAutoSyncOnNavigate, navigator, onNavigatePopUpTo, onBack, backStackEntry
        )
    }

    // This is the only scene given the nullable snackbarDelegate. The value is passed on
    // unchanged, including null.
    it.scene(route = "/3d-model-attributes-screen") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$118`(
            onBack, onBackWithResult, checkAutoSyncOnNavigate, navigator, onNavigateForResult, snackbarDelegate, backStackEntry
        )
    }

    it.scene(route = "/gis-feature-screen") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$127`(
            onBack, onBackWithResult, checkAutoSyncOnNavigate, navigator, onNavigateForResult, backStackEntry
        )
    }

    // /sync_summary has no onBack, but it receives the raw navigator, which it can use to go back.
    it.scene(route = "/sync_summary") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$130`(
            checkAutoSyncOnNavigate, navigator, onNavigate, backStackEntry
        )
    }

    // /gis-feature-edit gets no back callback at all, only the navigator and onNavigateForResult.
    it.scene(route = "/gis-feature-edit") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$133`(
            navigator, onNavigateForResult, backStackEntry
        )
    }

    it.scene(route = "/gis-feature-create-screen") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$138`(
            navigator, onNavigate, onBack, onNavigateForResult, backStackEntry
        )
    }

    it.scene(route = "/projects-list") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$141`(
            analytics, onBack, checkAutoSyncOnNavigate, onNavigate, onNavigatePopUpTo, backStackEntry
        )
    }

    // /documents-properties-view can both navigate forward and return a value to its caller
    // through onBackWithResult.
    it.scene(route = "/documents-properties-view") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$145`(
            onBack, checkAutoSyncOnNavigate, onNavigate, onBackWithResult, backStackEntry
        )
    }

    // Like /document-signature-state-screen, this scene gets both back forms. It can leave with or
    // without a result.
    it.scene(route = "/alt-image-markup") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$146`(
            onBackWithResult, onBack, backStackEntry
        )
    }

    // This is the last route registered. Adding a screen means adding another scene call in this
    // function, with only the callbacks that screen needs.
    it.scene(route = "/project-details") { backStackEntry ->
        `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$149`(
            checkAutoSyncOnNavigate, onNavigate, onBack, backStackEntry
        )
    }

}
