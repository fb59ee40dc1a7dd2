package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.RouteBuilder

// Registers the app's navigation routes on the NavHost, wiring each screen to its
// navigation callbacks.
private fun mainViewRoutes(
    navigator: Navigator,
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    snackbarDelegate: SnackbarDelegate,
    navHost: RouteBuilder
) {
    // These callbacks are built once per registration and shared by every scene below, so all
    // screens drive the same navigator instance.
    val defaultOnBack: () -> Unit = { navigator.goBack() };
    // Pairs with onNavigateForResult. The value passed here is what the suspended
    // navigateForResult call on the previous screen receives. Screens given this callback can
    // return data to their caller, and most also get defaultOnBack for leaving without a value.
    val onBackWithResult: (Any?) -> Unit = { navigator.goBackWith(it) };
    // Suspends until the opened route returns, so callers must invoke it from a coroutine. The
    // result is nullable and typed Any?, so each caller has to check and cast it.
    val onNavigateForResult: suspend (String) -> Any? = { route -> navigator.navigateForResult(route) }
    // Three navigation variants are offered, and each scene receives only the ones it uses. Home
    // and login get the launchSingleTop variant. Settings, module detail and projects list get the
    // popUpTo variant.
    val defaultOnNavigate = { route: String -> navigateTo(navigator, route) }
    val defaultOnNavigateLaunchSingleTop = { route: String -> navigateLaunchSingleTop(navigator, route) }
    val defaultOnNavigatePopUpTo = { route: String -> navigatePopUpTo(navigator, route) }
    // Route strings are matched as written, and naming styles are mixed ("/viewsListScreen",
    // "/module_detail", "/sync_summary"). Callers must use the exact spelling, including the
    // leading slash.
    navHost.scene(route = "/attachments") { backStackEntry ->
        attachmentsRoute(
            analytics,
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/app-chooser") { backStackEntry ->
        appChooserRoute(
            analytics,
            defaultOnBack,
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            backStackEntry,
        )
    }
    navHost.scene(route = "/app-chooser-from-list") { backStackEntry ->
        appChooserFromListRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/bottom-navigation-bar") { backStackEntry ->
        bottomNavigationBarRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    // This scene takes the raw navigator instead of the shared lambdas, so it can use navigator
    // calls those lambdas do not wrap. The same applies to the other scenes passed navigator.
    navHost.scene(route = "/domain-item") { backStackEntry ->
        domainItemRoute(
            analytics,
            navigator,
            backStackEntry,
        )
    }
    navHost.scene(route = "/home") { backStackEntry ->
        homeRoute(
            analytics,
            checkAutoSyncOnNavigate,
            defaultOnNavigateLaunchSingleTop,
            defaultOnNavigate,
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/viewsListScreen") { backStackEntry ->
        viewsListRoute(
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/3dViewerWebView") { backStackEntry ->
        viewer3dRoute(
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/stand-alone-map-drawing-view") { backStackEntry ->
        standAloneMapDrawingRoute(
            defaultOnBack,
            onBackWithResult,
            navigator,
            backStackEntry,
        )
    }
    navHost.scene(route = "/advance-locate-map-view") { backStackEntry ->
        advanceLocateMapRoute(
            defaultOnBack,
            navigator,
            backStackEntry,
        )
    }
    navHost.scene(route = "/document-signature-state-screen") { backStackEntry ->
        documentSignatureStateRoute(
            onBackWithResult,
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/gis-feature-advance-locate-map-view") { backStackEntry ->
        gisFeatureAdvanceLocateMapRoute(
            defaultOnBack,
            navigator,
            backStackEntry,
        )
    }
    navHost.scene(route = "/stand-alone-map-view") { backStackEntry ->
        standAloneMapRoute(
            defaultOnBack,
            navigator,
            backStackEntry,
        )
    }
    navHost.scene(route = "/stand-alone-add-child-map-view") { backStackEntry ->
        standAloneAddChildMapRoute(
            defaultOnBack,
            onBackWithResult,
            navigator,
            backStackEntry,
        )
    }
    navHost.scene(route = "/gis-feature-map-view") { backStackEntry ->
        gisFeatureMapRoute(
            defaultOnBack,
            onBackWithResult,
            navigator,
            backStackEntry,
        )
    }
    // Capture map both opens screens for a result and returns a result to its own caller, so it
    // receives both onNavigateForResult and onBackWithResult.
    navHost.scene(route = "/capture-map-view") { backStackEntry ->
        captureMapRoute(
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            onNavigateForResult,
            defaultOnBack,
            onBackWithResult,
            backStackEntry,
        )
    }
    navHost.scene(route = "/domain-item-map-view") { backStackEntry ->
        domainItemMapRoute(
            defaultOnBack,
            onBackWithResult,
            navigator,
            backStackEntry,
        )
    }
    // Login is given no back callback, unlike home and settings.
    navHost.scene(route = "/login") { backStackEntry ->
        loginRoute(
            analytics,
            checkAutoSyncOnNavigate,
            defaultOnNavigateLaunchSingleTop,
            defaultOnNavigate,
            backStackEntry,
        )
    }
    navHost.scene(route = "/modus-button") { backStackEntry ->
        modusButtonRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/modus-badges") { backStackEntry ->
        modusBadgesRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/settings") { backStackEntry ->
        settingsRoute(
            analytics,
            defaultOnBack,
            defaultOnNavigatePopUpTo,
            defaultOnNavigate,
            checkAutoSyncOnNavigate,
            backStackEntry,
        )
    }
    navHost.scene(route = "/signature-capture") { backStackEntry ->
        signatureCaptureRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-assets") { backStackEntry ->
        typeViewAssetsRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-coded-value") { backStackEntry ->
        typeViewCodedValueRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-date") { backStackEntry ->
        typeViewDateRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-double") { backStackEntry ->
        typeViewDoubleRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-geometry") { backStackEntry ->
        typeViewGeometryRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-integer") { backStackEntry ->
        typeViewIntegerRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-position-meta-data") { backStackEntry ->
        typeViewPositionMetaDataRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/type-view-string") { backStackEntry ->
        typeViewStringRoute(
            defaultOnBack,
            backStackEntry,
        )
    }
    // The route declares a path parameter. Navigation must append a segment such as
    // "/module_detail/true"; a bare "/module_detail" does not match this pattern. The value
    // reaches moduleDetailRoute through backStackEntry.
    navHost.scene(route = "/module_detail/{isSingleApp}") { backStackEntry ->
        moduleDetailRoute(
            onNavigateForResult,
            checkAutoSyncOnNavigate,
            navigator,
            defaultOnNavigatePopUpTo,
            defaultOnBack,
            backStackEntry,
        )
    }
    // This is the only scene handed snackbarDelegate. It also takes both result callbacks, so it
    // can be opened for a result and can open others for results.
    navHost.scene(route = "/3d-model-attributes-screen") { backStackEntry ->
        attributesScreenRoute(
            defaultOnBack,
            onBackWithResult,
            checkAutoSyncOnNavigate,
            navigator,
            onNavigateForResult,
            snackbarDelegate,
            backStackEntry,
        )
    }
    navHost.scene(route = "/gis-feature-screen") { backStackEntry ->
        gisFeatureScreenRoute(
            defaultOnBack,
            onBackWithResult,
            checkAutoSyncOnNavigate,
            navigator,
            onNavigateForResult,
            backStackEntry,
        )
    }
    navHost.scene(route = "/sync_summary") { backStackEntry ->
        syncSummaryRoute(
            checkAutoSyncOnNavigate,
            navigator,
            defaultOnNavigate,
            backStackEntry,
        )
    }
    navHost.scene(route = "/gis-feature-create-screen") { backStackEntry ->
        gisFeatureCreateScreenRoute(
            navigator,
            defaultOnNavigate,
            defaultOnBack,
            onNavigateForResult,
            backStackEntry,
        )
    }
    navHost.scene(route = "/projects-list") { backStackEntry ->
        projectsListRoute(
            analytics,
            defaultOnBack,
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            defaultOnNavigatePopUpTo,
            backStackEntry,
        )
    }
    navHost.scene(route = "/documents-properties-view") { backStackEntry ->
        documentsPropertiesViewRoute(
            defaultOnBack,
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            onBackWithResult,
            backStackEntry,
        )
    }
    navHost.scene(route = "/alt-image-markup") { backStackEntry ->
        altImageMarkupRoute(
            onBackWithResult,
            defaultOnBack,
            backStackEntry,
        )
    }
    navHost.scene(route = "/project-details") { backStackEntry ->
        projectDetailsRoute(
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            defaultOnBack,
            backStackEntry,
        )
    }
}
