/*
 * Supplies the app's root composable as an object that implements a composable function type. Its
 * invoke creates one navigator, resolves a LocationViewModel and a TMMClient through Koin, and
 * registers every route in a single NavHost that starts at /login. Navigation lambdas are built
 * over that shared navigator and handed to each scene. Many scenes also get
 * checkAutoSyncOnNavigate, which passes the current sync status and the target route to
 * cancelAutoSyncIfNotWhitelisted. Three Unit-keyed LaunchedEffect blocks start observers for the
 * navigator, auto-sync and the authentication flag, and the authentication dialog is drawn over
 * the NavHost while that flag is true.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator
import org.koin.compose.getKoin
import org.koin.core.annotation.KoinExperimentalAPI

/**
 * Constructor arguments are kept for the object's lifetime and read again on every recomposition
 * of invoke. showAuthenticationDialog is shared mutable state, so any write to it, including the
 * dialog's dismiss lambda below, recomposes this content and shows or hides the dialog.
 */
@OptIn(KoinExperimentalAPI::class)
internal class MainViewContent(
    private val coroutineScope: CoroutineScope,
    private val syncManager: SyncInterface,
    private val syncState: SyncState,
    private val snackbarDelegate: SnackbarDelegate,
    private val scaffoldState: ScaffoldState,
    private val controller: PermissionsController,
    private val analytics: AnalyticsInterface,
    private val showAuthenticationDialog: MutableState<Boolean>,
    private val settingsManager : SettingsManagerInterface
) : @Composable () -> Unit {

    /**
     * Overrides the invoke of the composable function type, so a host can call an instance exactly
     * like a composable lambda.
     */
    @Composable
    override fun invoke() {
       // rememberNavigator returns the same navigator across recompositions, so every lambda,
       // DomainItemScreen and the dialog all work on one back stack.
       val navigator = rememberNavigator()
        // The same view model instance serves both the permission prompt and location tracking
        // further down.
        val locationViewModel = koinViewModel<LocationViewModel>()
        // observeNavigatorState runs in the effect's own coroutine rather than the injected
        // coroutineScope, so it is cancelled together with this content.
        LaunchedEffect(Unit) {
            observeNavigatorState(navigator)
        }
       // Keyed on Unit like the other LaunchedEffect blocks, so this observer starts once per entry
       // into composition and is cancelled when the content leaves.
       LaunchedEffect(Unit) {
           // The constructor's coroutineScope is passed along, so any work
           // cancelAutoSyncOnNavigate launches there is tied to that scope, not to this effect.
           cancelAutoSyncOnNavigate(navigator, coroutineScope, syncManager)
       }
       // syncState.syncStatus.value is read when the lambda runs, not when it is built, so each
       // call sees the current status. The lambda never navigates by itself: callers pair it with
       // a navigation call, as GisFeatureScreen's onNavigate does (check first, then
       // navigator.navigate).
       val checkAutoSyncOnNavigate: (String) -> Unit = { route ->
           cancelAutoSyncIfNotWhitelisted(
               coroutineScope, syncState.syncStatus.value, route, syncManager
           )
       }

        // This call sits directly in the composition body, not in an effect, so it runs again on
        // every recomposition of invoke.
        locationViewModel.showPromptOnPermissionDenial(snackbarDelegate, coroutineScope, scaffoldState, controller)
        // The back stack begins with /login, so that route is the first entry that PopUpTo.First()
        // refers to in the clearing lambdas below.
        NavHost(
            navigator = navigator,
            initialRoute = "/login",
        ) {
            // Pops one entry. Most scenes receive this as their back handler.
            val defaultOnBack: () -> Unit = { navigator.goBack() }
            // Pops the current entry and hands data to the screen that is suspended in
            // onNavigateForResult, so the two lambdas work as a pair.
            val onBackWithResult: (Any?) -> Unit = { data ->
                navigator.goBackWith(data)
            }
            // Suspends the calling screen until the opened route returns. The caller then resumes
            // with whatever the child passed to onBackWithResult.
            val onNavigateForResult: suspend (String) -> Any? = { route ->
                navigator.navigateForResult(route)
            }
            // An empty route navigates back instead
            val defaultOnNavigate: (String) -> Unit = { route ->
                if (route.isEmpty()) {
                    // For example, defaultOnNavigate("") behaves like defaultOnBack, while
                    // defaultOnNavigate("/home") pushes a new entry.
                    navigator.goBack()
                } else {
                    navigator.navigate(route)
                }
            }
            // launchSingleTop stops a second copy of a route from being pushed when that route is
            // already on top. Login and home receive this variant.
            val defaultOnNavigateLaunchSingleTop: (String) -> Unit = { route ->
                navigator.navigate(
                    route = route,
                    options = NavOptions(launchSingleTop = true)
                )
            }
            // Adds PopUpTo.First(), so the back stack is cut down to its first entry before the
            // route is shown. Settings, projects list and module detail use it to reset the stack.
            val defaultOnNavigatePopUpTo: (String) -> Unit = { route ->
                navigator.navigate(
                    route = route, options = NavOptions(
                        launchSingleTop = true, popUpTo = PopUpTo.First()
                    )
                )
            }

            // LoginScreen gets the auto-sync check plus both the single-top and plain navigation
            // lambdas.
            scene(route = "/login") {
                LoginScreen(analytics, checkAutoSyncOnNavigate, defaultOnNavigateLaunchSingleTop, defaultOnNavigate)
            }
            scene(route = "/home") {
                HomeScreen(analytics, checkAutoSyncOnNavigate, defaultOnNavigateLaunchSingleTop, defaultOnNavigate, defaultOnBack)
            }

            // onApplicationSelected is only the auto-sync check. Any actual move to another route
            // must come through onNavigate.
            scene(route = "/app-chooser") {
                AppChooserScreen(
                    analytics,
                    onBackPress = defaultOnBack,
                    onApplicationSelected = checkAutoSyncOnNavigate,
                    onNavigate = defaultOnNavigate
                )
            }

            // The callback named onNavigate is defaultOnBack here, so calling it pops this screen
            // instead of opening a route.
            scene(route = "/app-chooser-from-list") {
                AppChooserFromListScreen(
                    onNavigate = defaultOnBack
                )
            }

            scene(route = "/bottom-navigation-bar") {
                BottomNavigationBarScreen(
                    onBackPress = defaultOnBack
                )
            }

            // The map scenes use a plain navigator.navigate. Unlike defaultOnNavigate, an empty
            // route is not treated as back, and no auto-sync check runs first.
            scene(route = "/stand-alone-map-drawing-view") {
                StandAloneMapDrawingViewScreen(
                    onBackPress = defaultOnBack,
                    onDataReceivedFromChild = onBackWithResult,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            scene(route = "/stand-alone-add-child-map-view") {
                StandAloneAddChildMapViewScreen(
                    onBackPress = defaultOnBack,
                    onDataReceivedFromChild = onBackWithResult,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            scene(route = "/gis-feature-map-view") {
                GisFeatureMapViewScreen(
                    onBackPress = defaultOnBack,
                    onDataReceivedFromChild = onBackWithResult,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            // The callbacks are passed by position, so their order must match
            // CaptureMapViewScreen's parameter list.
            scene(route = "/capture-map-view") {
                CaptureMapViewScreen(
                    checkAutoSyncOnNavigate,
                    defaultOnNavigate,
                    onNavigateForResult,
                    defaultOnBack,
                    onBackWithResult
                )
            }

            scene(route = "/domain-item-map-view") {
                DomainItemMapViewScreen(
                    onBackPress = defaultOnBack,
                    onDataReceivedFromChild = onBackWithResult,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            scene(route = "/advance-locate-map-view") {
                AdvanceLocateMapViewScreen(
                    onBackPress = defaultOnBack,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            scene(route = "/gis-feature-advance-locate-map-view") {
                GisFeatureAdvanceLocateMapViewScreen(
                    onBackPress = defaultOnBack,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            scene(route = "/stand-alone-map-view") {
                StandAloneMapViewScreen(
                    onBackPress = defaultOnBack,
                    onNavigate = { route ->
                        navigator.navigate(route)
                    }
                )
            }

            // The navigator itself is passed in, so navigation from this screen bypasses the
            // lambdas above, including the auto-sync check.
            scene(route = "/domain-item") {
                DomainItemScreen(
                    analytics, navigator
                )
            }

            scene("/attachments") {
                AttachmentsScreen(
                    analytics, onBackPress = defaultOnBack
                )
            }

            scene(route = "/viewsListScreen") {
                ViewsListScreen(
                    checkAutoSyncOnNavigate, defaultOnNavigate, defaultOnBack)
            }

            scene(route = "/3dViewerWebView") {
                ThreeDViewerWebViewScreen(
                    checkAutoSyncOnNavigate, defaultOnNavigate, defaultOnBack)
            }

            // The second argument, cancelAutoSync, is used as a route for PopUpTo. Before
            // navigating single-top, the stack is popped up to that route, and the sync check
            // always runs first. No inclusive flag is given, unlike in ModuleDetailScreen.
            scene(route = "/gis-feature-screen") {
                GisFeatureScreen(
                    onBackPress = defaultOnBack,
                    onDataReceivedFromChild = onBackWithResult,
                    onNavigationWithOptions = {
                            route, cancelAutoSync ->
                        checkAutoSyncOnNavigate(route)
                        navigator.navigate(
                            route = route,
                            options = NavOptions(
                                launchSingleTop = true,
                                popUpTo = PopUpTo(cancelAutoSync)
                            )
                        )
                    },
                    onNavigate = { route ->
                        checkAutoSyncOnNavigate(route)
                        navigator.navigate(
                            route = route
                        )
                    },
                    onNavigateForResult = onNavigateForResult
                )
            }

            // onNavigateWithClearBackStack builds the same options as defaultOnNavigatePopUpTo,
            // but inline.
            scene(route = "/sync_summary") {
                SyncSummaryScreen(
                    onNavigateWithCancelAutoSync = checkAutoSyncOnNavigate,
                    onBackPress = { navigator.goBack() },
                    onNavigateWithClearBackStack = { route ->
                        navigator.navigate(
                            route = route, options = NavOptions(
                                launchSingleTop = true, popUpTo = PopUpTo.First()
                            )
                        )
                    },
                    onNavigate = defaultOnNavigate
                )
            }

            // Unlike the GisFeatureScreen wiring, this onNavigationWithOptions does not call
            // checkAutoSyncOnNavigate before navigating.
            scene(route = "/gis-feature-create-screen") {
                GisFeatureCreateScreen(
                    onNavigationWithOptions = { route, cancelAutoSync ->
                        navigator.navigate(
                            route = route, options = NavOptions(
                                launchSingleTop = true,
                                popUpTo = PopUpTo(cancelAutoSync)
                            )
                        )
                    },
                    onNavigate = defaultOnNavigate,
                    onBackPress = defaultOnBack,
                    onNavigateForResult = onNavigateForResult
                )
            }

            // The route carries an isSingleApp path parameter, so callers navigate with a filled
            // value such as "/module_detail/true". PopUpTo(popUpRoute, true) passes true as the
            // inclusive flag, so the popUpRoute entry itself is popped as well.
            scene(route = "/module_detail/{isSingleApp}") {
                ModuleDetailScreen(
                    onNavigateForResult = onNavigateForResult,
                    onNavigateWithCancelAutoSync = checkAutoSyncOnNavigate,
                    onNavigationWithOptions = { route, popUpRoute  ->
                        navigator.navigate(
                            route = route,
                            options = NavOptions(
                                launchSingleTop = true,
                                popUpTo = PopUpTo(popUpRoute,true)
                            )
                        )
                    },
                    onNavigateWithClearBackStack = defaultOnNavigatePopUpTo,
                    onBackPress = defaultOnBack
                )
            }

            // The arguments are positional, so their order must match SettingsScreen's parameters.
            // Both the clearing and the plain navigation lambdas are supplied.
            scene("/settings") {
                SettingsScreen(
                    analytics, defaultOnBack, defaultOnNavigatePopUpTo,
                    defaultOnNavigate,
                    checkAutoSyncOnNavigate)
            }


            scene("/signature-capture") {
                SignatureCaptureScreen(
                    onBackPress = defaultOnBack
                )
            }

            // Also positional, so reordering these lambdas would silently swap back, sync-check
            // and navigation behaviour.
            scene("/projects-list") {
                ProjectsListScreen(analytics, defaultOnBack, checkAutoSyncOnNavigate, defaultOnNavigate, defaultOnNavigatePopUpTo)

            }

            scene("/documents-properties-view") {
                DocumentsPropertiesViewScreen(onBackPress = defaultOnBack,
                    onNavigateWithCancelAutoSync = checkAutoSyncOnNavigate,
                    onNavigate = defaultOnNavigate,
                    onDataReceivedFromChild = onBackWithResult
                )
            }

            scene("/alt-image-markup"){
                AltImageMarkupScreen(onBackWithResult = onBackWithResult,onBackPress = defaultOnBack)
            }

            scene("/modus-button") {
                ModusButtonScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/modus-badges") {
                ModusBadgesScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-integer") {
                TypeViewIntegerScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-double") {
                TypeViewDoubleScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-date") {
                TypeViewDateScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-string") {
                TypeViewStringScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-coded-value") {
                TypeViewCodedValueScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-assets") {
                TypeViewAssetsScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-geometry") {
                TypeViewGeometryScreen(
                    onBackPress = defaultOnBack
                )
            }

            scene("/type-view-position-meta-data"){
                TypeViewPositionMetaDataScreen(
                    onBackPress = defaultOnBack
                )
            }

            // Besides the usual result and navigation lambdas, this scene gets snackbarDelegate
            // directly as showSnackbar.
            scene("/3d-model-attributes-screen"){
                ThreeDModelAttributesScreen(onBackPress = defaultOnBack,
                    onDataReceivedFromChild = onBackWithResult,
                    onNavigateWithCancelAutoSync = checkAutoSyncOnNavigate,
                    onNavigate = { route ->
                        navigator.navigate(
                            route = route
                        )
                    },
                    onNavigateForResult = onNavigateForResult,
                    showSnackbar = snackbarDelegate
                )
            }
            // The last scene follows the common pattern: sync check, defaultOnNavigate and
            // defaultOnBack.
            scene("/project-details"){
                ProjectDetailsScreen(onNavigateWithCancelAutoSync = checkAutoSyncOnNavigate,
                    onNavigate = defaultOnNavigate,
                    onBackPress = defaultOnBack)
            }
        }

        // The dialog lives outside the NavHost, so it overlays whatever scene is current while the
        // flag is true.
        if (showAuthenticationDialog.value) {
            // Back press and outside clicks are disabled, so the dialog does not close by either
            // means. The flag must be cleared some other way, for example by the content below.
            Dialog(
                onDismissRequest = { showAuthenticationDialog.value = false },
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            ) {
                // The content receives the shared navigator, the injected scope and the flag
                // itself rather than a copy of its value.
                AuthenticationDialogContent(
                    navigator = navigator,
                    coroutineScope = coroutineScope,
                    showAuthenticationDialogProp = showAuthenticationDialog
                )
            }
        }

        // Gets the TMMClient instance from Koin
        val tmmClient = getKoin().get<TMMClient>()

        // Like the permission prompt, this runs in the composition body on every recomposition,
        // and getKoin().get above resolves TMMClient each time. Whether that is the same instance
        // depends on its Koin definition.
        enableLocationTracking(locationViewModel, tmmClient, settingsManager)

        // Started last, once per entry into composition. It watches the same flag that controls
        // the dialog above.
        LaunchedEffect(Unit) {
            observeAuthenticationDialog(showAuthenticationDialog)
        }

    }
}
