/*
 * Builds the app's root Compose UI. MainView sets up the theme, the snackbars, the permission
 * controller and two composition locals backed by settings, then nests providers down to
 * AppContent, which owns the PreCompose navigator, the NavHost and the effects that run for the
 * whole app. mainViewRoutes registers one scene per route string. Each scene function reads its
 * arguments from the back stack entry's query or path and gives a screen its callbacks. Many
 * navigation callbacks first pass the target route to checkAutoSyncOnNavigate, which may cancel an
 * in-progress sync. Location tracking, the permission snackbar and the authentication dialog run
 * beside the NavHost and share the delegate, scope and dialog flag created in MainView.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Surface
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.esri.core.geometry.Geometry
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.matchesRoute
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.DefaultSnackbar
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentPropertiesView
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsScreen
import com.welvavex.kmp.compose.ui.screens.AdvanceLocateMapScreen
import com.welvavex.kmp.compose.ui.screens.AltImageMarkupScreen
import com.welvavex.kmp.compose.ui.screens.AppChooserFromListScreen
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen
import com.welvavex.kmp.compose.ui.screens.AttachmentsScreen
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen
import com.welvavex.kmp.compose.ui.screens.DocumentSignatureStateScreen
import com.welvavex.kmp.compose.ui.screens.DomainItemMapScreen
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.kmp.compose.ui.screens.GISFeatureCreateScreen
import com.welvavex.kmp.compose.ui.screens.GISFeatureItemScreen
import com.welvavex.kmp.compose.ui.screens.GisFeatureAdvanceLocateMapScreen
import com.welvavex.kmp.compose.ui.screens.GisFeatureMapScreen
import com.welvavex.kmp.compose.ui.screens.HomeScreen
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.compose.ui.screens.LoginScreen
import com.welvavex.kmp.compose.ui.screens.MapCaptureScreen
import com.welvavex.kmp.compose.ui.screens.ModuleScreen
import com.welvavex.kmp.compose.ui.screens.ModusBadgesScreen
import com.welvavex.kmp.compose.ui.screens.ModusButtonsScreen
import com.welvavex.kmp.compose.ui.screens.ProjectListScreen
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.compose.ui.screens.SignatureCaptureScreen
import com.welvavex.kmp.compose.ui.screens.StandAloneMapDrawingScreen
import com.welvavex.kmp.compose.ui.screens.StandAloneMapScreen
import com.welvavex.kmp.compose.ui.screens.SyncSummaryScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewAssetsScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewCodedValueScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewDateScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewDoubleScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewGeometryScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewIntegerScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewPositionMetaDataScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewStringScreen
import com.welvavex.kmp.compose.ui.screens.map.StandAloneAddChildMapScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListScreen
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.location.compose.BindLocationTrackerEffect
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.kmp.util.info
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.location.tmmv2.TMMComposable
import com.welvavex.location.tmmv2.TMMConfig
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.decodeObjectFromBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.lifecycle.LifecycleOwner
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.query
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.navigation.transition.NavTransition
import org.koin.compose.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf


/**
 * Route patterns on which an in-progress sync may keep running. Entries keep their placeholders,
 * such as {domainItemId} and a trailing ?, because cancelAutoSyncIfNotWhitelisted compares each
 * pattern to the concrete route with matchesRouteIgnoringQuery, not with string equality. The list
 * is read on every check. A destination that should not stop a running sync must therefore have a
 * matching pattern here.
 */
val whitelistedScreens= listOf(
    "/advance-locate-map-view",
    "/domain-item-map-view",
    "/capture-map-view",
    "/stand-alone-map-view",
    "/gis-feature-map-view",
    "/gis-feature-advance-locate-map-view",
    "/map-view/{domainItemId}?",
    "/activity-view",
    "/documents-properties-view",
    "/documents-view",
    "/module-split-view/{domainItemId}?",
    "/project-details",
    "/app-chooser",
    "/gis-feature-screen",
    "/module_detail/{isSingleApp}",
    "/settings",
    "/login"
)

/**
 * Cancels the sync through syncManager when the route matches no whitelist pattern and the given
 * status is INPROGRESS. Callers in this file pass the route about to be opened, not the screen
 * being left. The status is the value the caller read before the coroutine starts, so a sync that
 * begins after this call is not cancelled by it.
 */
internal fun cancelAutoSyncIfNotWhitelisted(
    coroutineScope: CoroutineScope,
    syncStatus: SyncStatus,
    currentScreenRoute: String?,
    syncManager: SyncInterface
) {
    // Nothing is checked while GlobalState.loggedIn is false, so navigation before or during login
    // never cancels a sync.
    if (!GlobalState.loggedIn) return
    // Skip if currentScreen is null
    if (currentScreenRoute == null) return

    // The whitelist scan and the cancel call run on Dispatchers.Default in the caller's scope.
    // This function therefore returns at once, and navigation goes ahead without waiting for the
    // decision.
    coroutineScope.launch(Dispatchers.Default) {
        // any stops at the first pattern that matches. The order of the list changes only how many
        // comparisons run, not the result.
        val isWhitelisted = whitelistedScreens.any { whiteListed ->
            whiteListed.matchesRouteIgnoringQuery(currentScreenRoute)
        }
        // Both conditions are needed. A route that is not whitelisted while the status is anything
        // but INPROGRESS leaves sync alone, and a whitelisted route never cancels.
        if (!isWhitelisted && syncStatus == SyncStatus.INPROGRESS) {
            info("SYNC: MainView - currentScreen $currentScreenRoute is not whitelisted so, cancelAutoSync is triggered")
            syncManager.cancelSync()
        }
    }
}

/**
 * Ties location tracking to this composition. It binds the view model's tracker, turns tracking on
 * while the lifecycle owner stays the same, and composes TMMComposable only while the settings
 * flow reports it enabled. A successful init result gives the client its config and requests
 * tracking again. A failed result disposes the client.
 */
@Composable
private fun enableLocationTracking(
    locationViewModel: LocationViewModel,
    tmmClient: TMMClient,
    settingsManager: SettingsManagerInterface
) {
    BindLocationTrackerEffect(locationViewModel.getBindable())

    // Stop location tracking when the lifecycle owner is disposed
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. If a different owner is provided, onDispose first disables
    // tracking and removes the old observer, then the effect runs again and registers with the new
    // owner.
    DisposableEffect(lifecycleOwner) {
        locationTrackingEffect(locationViewModel, lifecycleOwner)
    }

    // Starts false, so TMMComposable is not composed until getUseWelvavexMobileManager has emitted
    // true.
    var tmmEnabled = remember { mutableStateOf(false) }
    // Keyed on Unit, so one collector runs for as long as this composable stays composed. Each
    // emitted Boolean overwrites the state, and a later false removes TMMComposable on the next
    // recomposition.
    LaunchedEffect(Unit) {
        settingsManager.getUseWelvavexMobileManager().collect {
            tmmEnabled.value = it
        }
    }
    if (tmmEnabled.value) {
        TMMComposable("00000000-0000-0000-0000-000000000000") { result ->
            // A result without an error carries the receiver's config; otherwise the client is let go.
            if (result.ok) {
                // onTmmInitResult casts result.data to TMMConfig and hands it to the client before
                // the enable event is raised. The client therefore holds its config when tracking
                // is requested again.
                onTmmInitResult(tmmClient, result)
                // Tracking began before the receiver became the location source: start it on the receiver.
                locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
            } else {
                // A failed result disposes the client but leaves tmmEnabled as it is.
                // TMMComposable stays composed while the setting remains on.
                tmmClient.dispose()
            }
        }
    }
}


/**
 * Prompts the user while location permission is missing. A snackbar is shown whenever the
 * collected state is not Granted and dismissed once it becomes Granted. The snackbar's action
 * chooses its response from the state current at tap time. Denied opens a more-info dialog whose
 * confirm button opens the app settings through the permissions controller.
 */
@Composable
private fun showPromptOnPermissionDenial(locationViewModel: LocationViewModel, snackbarDelegate: SnackbarDelegate, coroutineScope: CoroutineScope, scaffoldState: ScaffoldState, controller: PermissionsController) {
    // Check if location permission is already granted and if not show snackbar to get permission
    val locationPermissionState = locationViewModel.locationPermissionState.collectAsState()
    // Dialog flag local to this composable; remembered here, so it returns to false if the
    // composable leaves composition and comes back.
    var showPermissionMoreInfoDialog = remember { mutableStateOf(false) }

    // Show the snackbar if location is disabled and dismiss it if enabled, once each time the
    // granted state changes
    val permissionDisabledMessage = text(SharedRes.strings.snackbar_location_disabled_message)
    // Reduced to a Boolean so the effect below reruns only when "granted" flips. Moving between
    // NotDetermined, Denied and DeniedAlways keeps it false and does not show the snackbar again.
    val permissionGranted = locationPermissionState.value == LocationPermissionState.Granted
    // Also runs on first composition. Starting in any state other than Granted shows the snackbar
    // at once.
    LaunchedEffect(permissionGranted) {
        if (!permissionGranted) {
            snackbarDelegate.showSnackbar(
                message = permissionDisabledMessage,
            )
        } else {
            // Dismisses whatever the scaffold state's host is showing. When nothing is shown,
            // currentSnackbarData is null and the call is skipped.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    // Drawn over the snackbar after the action saw Denied. Both buttons clear the flag, and only
    // confirm also opens the app settings.
    if(showPermissionMoreInfoDialog.value) {
        GenericDialog(
            value = Unit,
            dialogProperties = GenericDialogProperties(
                title = text(SharedRes.strings.dialog_location_disabled_title),
                message = text(SharedRes.strings.dialog_location_disabled_message),
                positiveButtonText = text(SharedRes.strings.dialog_location_disabled_positive),
                negativeButtonText = text(SharedRes.strings.dialog_location_disabled_negative),
            ),
            onDismissButton = {
                showPermissionMoreInfoDialog.value = false
            },
            onConfirmButton = {
                controller.openAppSettings()
                showPermissionMoreInfoDialog.value = false
            }
        )
    }

    // Renders from the scaffold state's host and supplies the action. The permission state is read
    // when the action runs, not when the snackbar appeared, so a change in between decides which
    // branch is taken.
    PermissionDisabledSnackbar(
        hostState = scaffoldState.snackbarHostState,
        onAction = {
            coroutineScope.launch {
                val permissionState = locationPermissionState.value

                when (permissionState) {
                    LocationPermissionState.NotDetermined -> {
                        // Handle location permission not asked
                        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
                    }
                    LocationPermissionState.Denied -> {
                        // Show Dialog for more info on top of snackbar
                        showPermissionMoreInfoDialog.value = true
                    }
                    // DeniedAlways skips the explanatory dialog and goes straight to the app
                    // settings through the controller.
                    LocationPermissionState.DeniedAlways -> {
                        controller.openAppSettings()
                    }
                    else -> {
                        // Do nothing for now
                    }
                }
            }
        }
    )
}

/**
 * Hosts the main snackbar on the material3 host created in MainView. Dismissal is reported back to
 * the delegate through hideSnackbar so the delegate's state matches what is on screen.
 */
@Composable
private fun mainViewSnackbar(snackbarDelegate: SnackbarDelegate, snackbarHostState: SnackbarHostState) {
    DefaultSnackbar(
        snackbarDelegate,
        snackbarHostState = snackbarHostState,
        onDismiss = { snackbarDelegate.hideSnackbar() },
    )
}

/**
 * Reads the sync status value at the moment of the call and forwards it with the route. The
 * coroutine in cancelAutoSyncIfNotWhitelisted then decides on this snapshot.
 */
private fun autoSyncCheck(coroutineScope: CoroutineScope, syncState: SyncState, syncManager: SyncInterface, route : String) {
    cancelAutoSyncIfNotWhitelisted(
        coroutineScope,
        syncState.syncStatus.value,
        route,
        syncManager
    )
}

/**
 * Backs defaultOnNavigate. An empty route means go back one entry, and any other string is pushed
 * as a new destination. For example "" pops the current screen, while "/settings" opens settings
 * on top of it.
 */
private fun goBackOrNavigate(navigator: Navigator, route: String) {
    if (route.isEmpty())
        navigator.goBack()
    else
        navigator.navigate(route)
}

/**
 * Single-top navigation: if the route is already the top entry, no second copy is pushed.
 */
private fun navigateSingleTop(navigator: Navigator, route: String) {
    navigator.navigate(route, NavOptions(launchSingleTop = true))
}

/**
 * Pops the back stack up to its first entry, then opens the route single-top. Screens stacked
 * above the first entry are gone, so back cannot return to them. Logout and login flows use it.
 */
private fun navigateAndPopToFirst(navigator: Navigator, route: String) {
    navigator.navigate(route, NavOptions(launchSingleTop = true, popUpTo = PopUpTo.First()))
}

/**
 * Logs the Attachments screen view and shows the attachments screen, whose only action is plain
 * back.
 */
@Composable
private fun attachmentsRoute(analytics: AnalyticsInterface, defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
    // The effect is keyed on the back stack entry, so the view is logged when the scene enters
    // composition, not on each recomposition.
    LaunchedEffect(backStackEntry) { analytics.screenView(screen = ScreenName.Attachments, properties = mapOf()) }
    AttachmentsScreen.Content(
        onBack = defaultOnBack,
    )
}

/**
 * Home scene. Every onNavigate goes through appChooserNavigate: after the sync check, "/login"
 * opens single-top and any other route goes through defaultOnNavigate. The remember calls keep the
 * callbacks stable while their inputs stay the same.
 */
@Composable
private fun homeRoute(
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Home, emptyMap()) }
    HomeScreen.Content(
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigateLaunchSingleTop, defaultOnNavigate) {
            {
                appChooserNavigate(
                    checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
                    defaultOnNavigateLaunchSingleTop = defaultOnNavigateLaunchSingleTop,
                    defaultOnNavigate = defaultOnNavigate,
                    route = it
                )
            }
        },
        onBack = remember(defaultOnBack) { { defaultOnBack() } }
    )
}

/**
 * Views list scene. Each navigation runs the sync check with the target route, then uses
 * defaultOnNavigate, so an empty route acts as back.
 */
@Composable
private fun viewsListRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    ViewsListScreen.Content(
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            {
                checkAutoSyncOnNavigate(it)
                defaultOnNavigate(it)
            }
        },
        onBack = remember(defaultOnBack) { { defaultOnBack() } }
    )
}

/**
 * 3D viewer scene. viewId, viewName and projectId go from the query straight to the screen. Any
 * missing key arrives there as null.
 */
@Composable
private fun viewer3dRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    val viewId = backStackEntry.query<String>("viewId")
    val viewName = backStackEntry.query<String>("viewName")
    val projectId = backStackEntry.query<String>("projectId")
    
    TC3DViewerWebViewScreen.Content(
        viewId = viewId,
        viewName = viewName,
        projectId = projectId,
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            {
                checkAutoSyncOnNavigate(it)
                defaultOnNavigate(it)
            }
        },
        onBack = remember(defaultOnBack) { { defaultOnBack() } }
    )
}

/**
 * Discards the bottom sheet content. gisFeatureMapRoute passes this function by reference as the
 * screen's showBottomSheetContent.
 */
private fun onBottomSheetContent(content: BottomSheetContent) {
    // No-op handler
}

// Map drawing route: reads the navigation arguments from the back stack entry, creates the
// map view model and shows the stand-alone map drawing screen.
@Composable
private fun standAloneMapDrawingRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // The id arrives as a string. A missing key gives null, while a non-numeric value makes toLong
    // throw NumberFormatException during composition.
    val domainItemId = backStackEntry.query<String?>("domainItemId")?.toLong()
    val geometry = backStackEntry.query<String?>("selectedMapGeometry")
    val geometryType = backStackEntry.query<String?>("geometryType")
    val geometryTitle = backStackEntry.query<String?>("geometryTitle")
    // Digitization stays enabled unless the query carries the flag, because a missing key becomes
    // false.
    val isDisableDigitization = backStackEntry.query<Boolean?>("isDisableDigitization") ?: false
    // The domain item id, possibly null, is handed to the MapViewModel definition through
    // parametersOf.
    val mapViewModel: MapViewModel = koinViewModel(
        vmClass = MapViewModel::class, parameters = { parametersOf(domainItemId) })
    // Called in the composable body, so it runs again with the same arguments on every
    // recomposition of this scene. geometryType is an index into Geometry.Type.entries. "0" or a
    // missing value selects the first entry. A number past the last entry throws
    // IndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
    mapViewModel.initWithData(
        Geometry.Type.entries[geometryType?.toInt() ?: 0],
        geometry,
        geometryTitle,
        isDisableDigitization
    )
    // onSave is the result callback, so a saved location returns to the opener through
    // navigator.goBackWith. onBack returns without a result, and bottom sheet content is ignored.
    StandAloneMapDrawingScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        screenTitle = text(SharedRes.strings.select_location_from_map),
        showBottomSheetContent = { _: BottomSheetContent? -> },
        onBack = defaultOnBack,
        onSave = onBackWithResult,
        navigator = navigator
    )
}

// Route content for the advance-locate map; id and geometry come from the route query.
@Composable
private fun advanceLocateMapRoute(
    defaultOnBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // A missing domainItemId gives null and the view model is created with null. A non-numeric one
    // throws from toLong during composition.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val domainItemGeometry = backStackEntry.query<String>("geometry")?.toString()
    val mapViewModel = koinViewModel<MapViewModel> {
        parametersOf(domainItemId)
    }
    // The geometry JSON is parsed only when the key is present. Otherwise geometry is null, and
    // null goes to both initCompassNavigation and the screen as the destination.
    val geometry = domainItemGeometry?.let { MapGeometry.parseJsonGeometry(it) }
    // The parse and this call both happen in the composable body, so every recomposition of this
    // scene repeats them.
    mapViewModel.initCompassNavigation(
        destinationGeometry = geometry,
    )
    AdvanceLocateMapScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        enabled = true,
        showBottomSheetContent = remember { { it: BottomSheetContent -> mainViewBottomSheetHandler(it) } },
        onBack = defaultOnBack,
        navigator = navigator,
        destinationGeometry = geometry
    )
}

/**
 * Takes bottom sheet content and drops it; the advance-locate map scene uses it as its handler.
 */
private fun mainViewBottomSheetHandler(bottomSheetContent: BottomSheetContent) {}

// Shows nothing unless both DOMAIN_ID and ACTION_NAME are in the route query.
@Composable
private fun documentSignatureStateRoute(onBackWithResult: (Any?) -> Unit, defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
    // return inside a composable ends it with nothing emitted. A DOMAIN_ID that is present but not
    // numeric throws from toLong instead of returning.
    val domainId = backStackEntry.query<String>("DOMAIN_ID")?.toLong()
        ?: return

    val actionName = backStackEntry.query<String>("ACTION_NAME")
        ?: return

    // onBackWithResult lets the signature screen send a value back to the screen that opened it.
    DocumentSignatureStateScreen.Content(domainId, actionName, onBackWithResult, defaultOnBack)
}

// Stand-alone map route: reads its arguments from the back stack entry's query,
// builds the map view model for the domain item and shows the map screen.
@Composable
private fun standAloneMapRoute(
    onBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Only the first value of each query key is used. A missing key gives null, but a non-numeric
    // value makes toLong throw NumberFormatException (the child id, empty when no child is chosen,
    // gives null).
    val domainItemId = backStackEntry.queryString
        ?.map?.get("domainItemId")
        ?.firstOrNull()
        ?.toLong()
    val attributeId = backStackEntry.queryString
        ?.map?.get("attributeId")
        ?.firstOrNull()
    val selectedChildDomainItemId = backStackEntry.queryString
        ?.map?.get("childDomainItemId")
        ?.firstOrNull()
        ?.toLongOrNull()
    // domainItemId may be null here, and the view model definition receives it unchanged.
    val mapViewModel = koinViewModel<MapViewModel> { parametersOf(domainItemId) }
    // The title arrives URL-encoded under the "Map View" key. When the key is missing, an empty
    // string is decoded instead.
    val rawArgs = backStackEntry.queryString?.map?.get("Map View")?.firstOrNull() ?: ""
    val json = decodeURLParam(rawArgs)
    // Bottom sheet content is ignored on this screen.
    val mainViewBottomSheetContentHandler = remember { { _: BottomSheetContent -> } }
    StandAloneMapScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        enabled = true,
        screenTitle = json,
        onBack = onBack,
        navigator = navigator,
        attributeId = attributeId,
        showBottomSheetContent = mainViewBottomSheetContentHandler,
        selectedChildDomainItemId = selectedChildDomainItemId
    )
}

/**
 * Login scene. After the sync check, which returns at once while GlobalState.loggedIn is false,
 * "/home" opens single-top. Every other route, the module detail pattern included, goes through
 * defaultOnNavigate. There an empty string means back.
 */
@Composable
private fun loginRoute(
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Login, mapOf()) }
                LoginScreen.Content(
                    onNavigate = {
                        checkAutoSyncOnNavigate(it)
                        when (it) {
                            "/home" -> defaultOnNavigateLaunchSingleTop(it)
                            "/module_detail/{isSingleApp}" -> defaultOnNavigate(it)
                            else -> defaultOnNavigate(it)
                        }
                    }
                )
}

/**
 * Component demo scene whose only action is back.
 */
@Composable
private fun modusButtonRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                ModusButtonsScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun modusBadgesRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                ModusBadgesScreen.Content(onBack = defaultOnBack)
}

/**
 * Settings scene. Back pops one entry. Logout pops to the first entry and opens "/login"
 * single-top. The demo entry opens "/home" through defaultOnNavigate without a sync check. Any
 * other route is sync-checked before defaultOnNavigate.
 */
@Composable
private fun settingsRoute(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Settings, mapOf()) }
                // After logging out the stack is rebuilt from a fresh "/login" entry rather
                // than pushing login on top of the existing screens.
                SettingsScreen.Content(
                    onBack = defaultOnBack,
                    onLogout = { defaultOnNavigatePopUpTo("/login") },
                    // Developer settings, "UI Components Demo": the demo screens' home.
                    onDemo = { defaultOnNavigate("/home") },
                    onNavigate = {
                        checkAutoSyncOnNavigate(it)
                        defaultOnNavigate(it)
                    }
                )
}

@Composable
private fun signatureCaptureRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                SignatureCaptureScreen.Content(onBack = defaultOnBack)
}

/**
 * Type-view demo scenes below all follow the same shape: one screen with back as its only
 * callback.
 */
@Composable
private fun typeViewAssetsRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                TypeViewAssetsScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun typeViewCodedValueRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                TypeViewCodedValueScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun typeViewDateRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                TypeViewDateScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun typeViewDoubleRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                TypeViewDoubleScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun typeViewGeometryRoute(defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
                TypeViewGeometryScreen.Content(onBack = defaultOnBack)
}

/** Dispatches ValueChangedEvent to the 3D model attributes ViewModel. */
private fun modelAttributeValueChanged(modelAttributesViewModel: ModelAttributesViewModel,
                                       event: AttributeEditorUiEvent.ValueChangedEvent) {
    // Forwards the editor's value-change event unchanged to the 3D model attributes view model.
    modelAttributesViewModel.onValueChanged(event)
}

/** Runs the auto-sync check, then navigates to 3D model attribute routes or goes back otherwise. */
private fun checkAutoSyncAndNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onBack: () -> Unit,
    route: String
) {
    // The sync check runs with the target route even when the outcome is going back.
    checkAutoSyncOnNavigate(route)
    // Only routes matching the 3D model attributes pattern are opened. Every other route,
    // including an empty one, invokes onBack instead of navigating.
    if ("/3d-model-attributes-screen".matchesRouteWithBase(route)) {
        navigator.navigate(route)
    } else {
        onBack.invoke()
    }
}


/** Renders ModuleScreen from a BackStackEntry using its query-string and path params. */
@Composable
private fun moduleDetailRoute(
    onNavigateForResult: suspend (String) -> Any?,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // A missing APP_NAME becomes an empty string and a missing IS_ALL_PROJECTS becomes false.
    // BOTTOM_BAR_SELECTION stays nullable and is passed to the screen as the initial selection
    // unchanged.
    val appName = backStackEntry.query<String>("APP_NAME", "") ?: ""
    val selectedOptionId: String? = backStackEntry.query<String>("BOTTOM_BAR_SELECTION")
    val isAllProjects =
        backStackEntry.query<Boolean>("IS_ALL_PROJECTS", false) ?: false
    // isSingleApp comes from the path segment of "/module_detail/{isSingleApp}", not from the
    // query, and is false when path returns null.
    val isSingleApp =
        backStackEntry.path<Boolean>("isSingleApp") ?: false

    // Every navigation from the module goes through navigateFromRoute. It sync-checks the target,
    // opens only its listed destinations and treats any other route as back. The lambda is
    // remembered so the screen keeps one instance while its inputs stay the same.
    val navigate: (String) -> Unit = remember(
        checkAutoSyncOnNavigate, navigator, defaultOnNavigatePopUpTo, defaultOnBack
    ) {
        { route: String ->
            navigateFromRoute(
                route,
                checkAutoSyncOnNavigate,
                navigator,
                defaultOnNavigatePopUpTo,
                defaultOnBack
            )
        }
    }

    // Back pops entries until "/projects-list" is on top. false keeps that entry, so the project
    // list is shown rather than removed.
    val onBack: () -> Unit = remember(navigator) {
        { navigator.goBack(PopUpTo("/projects-list", false)) }
    }
    ModuleScreen.Content(
        appName = appName,
        isSingleApp = isSingleApp,
        initialBottomBarSelection = selectedOptionId,
        isAllProjects = isAllProjects,
        onNavigateForResult = onNavigateForResult,
        onNavigate = navigate,
        onBack = onBack
    )
}

// GIS feature item destination: reads the feature values from the back stack entry's query,
// keeps a view model and its callbacks remembered, and shows the feature item screen.
@Composable
private fun gisFeatureScreenRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigateForResult: suspend (String) -> Any?,
    backStackEntry: BackStackEntry
) {
    // Gather navigation args and forward them to GISFeatureItemScreen.Content().
    val featureId = backStackEntry.query<String>("featureId") ?: ""
    // All string arguments become empty when missing. Without displayValue the title is built from
    // the id: featureId "42" gives "Feature 42", and with no featureId either it is "Feature "
    // with a trailing space.
    val entityName = backStackEntry.query<String>("entityName") ?: ""
    val description = backStackEntry.query<String>("description") ?: ""
    val featureTitle = backStackEntry.query<String>("displayValue") ?: "Feature $featureId"
    val gisFeatureGeometry = backStackEntry.query<String>("featureGeometry") ?: ""
    val parentId = backStackEntry.query<Long>("parentDomainItemId")
    val modeName = backStackEntry.query<String>("gisFeatureMode")
    // An unknown mode name makes GISFeatureMode.valueOf throw IllegalArgumentException during
    // composition. Only a missing key falls back to GIS_FEATURE_MODE.
    val mode = modeName?.let { GISFeatureMode.valueOf(it) } ?: GISFeatureMode.GIS_FEATURE_MODE
    // Koin parameters are positional, so the order here must match the order in which the
    // GISFeatureItemViewModel definition reads them. The factory is remembered on every argument,
    // so a new lambda is made only when one of them changes.
    val factory = remember(featureId, gisFeatureGeometry, entityName, description, featureTitle, parentId, mode) {
        { parametersOf(featureId, gisFeatureGeometry, entityName, description, featureTitle, parentId, mode) }
    }
    val viewModel = koinViewModel(
        vmClass = GISFeatureItemViewModel::class,
        parameters = factory
    )
    val onValueChanged = remember(viewModel) {
        { event: AttributeEditorUiEvent.ValueChangedEvent -> onGisFeatureValueChanged(viewModel, event) }
    }
    // Routes go through onGisFeatureNavigate: sync check first, then one of several outcomes. The
    // advance-locate map, another feature screen or a domain item is pushed. The module detail
    // opens with the stack popped to its first entry. Anything else goes back.
    val onNavigate = remember(
        checkAutoSyncOnNavigate,
        navigator,
        defaultOnBack
    ) {
        { featureId: String -> onGisFeatureNavigate(checkAutoSyncOnNavigate, navigator, defaultOnBack, featureId) }
    }
    GISFeatureItemScreen.Content(
        onValueChanged = onValueChanged,
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        viewModel = viewModel,
        title = featureTitle,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult
    )
}

// Scene content for the project list destination: logs the screen view and shows the list,
// checking auto sync before every navigation.
@Composable
private fun projectsListRoute(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Project_List, emptyMap()) }
    // The module detail pattern and every unlisted route both go through defaultOnNavigate, so an
    // empty route goes back.
    ProjectListScreen.Content(
        onBack = defaultOnBack,
        onNavigate = {
            checkAutoSyncOnNavigate(it)
            when (it) {
                "/module_detail/{isSingleApp}" -> defaultOnNavigate(it)
                // Going to login clears the back stack up to the login route
                "/login" -> defaultOnNavigatePopUpTo("/login")
                else -> defaultOnNavigate(it)
            }
        }
    )
}

// Navigation callback that checks auto sync before the default navigation.
private fun navigateAndCheckSync(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit
): (String) -> Unit = {
    checkAutoSyncOnNavigate(it)
    defaultOnNavigate(it)
}

/**
 * Query keys that documentsPropertiesViewRoute reads. Code that builds a documents-properties
 * route must use the same strings for the values to arrive.
 */
private const val documentPathKey = "DOCUMENT_PATH_KEY"
private const val documentNameKey = "DOCUMENT_NAME"
private const val documentRelatedInternalIdKey = "RELATED_INTERNAL_ID"
private const val documentTypeKey = "DOCUMENT_TYPE"
private const val imgExifDataKey = "IMAGE_EXIF_DATA"

@Composable
@Suppress("CyclomaticComplexMethod")
private fun documentsPropertiesViewRoute(
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    onBackWithResult: (Any?) -> Unit,
    backStackEntry: BackStackEntry,
) {
    val documentPath = backStackEntry.query<String>(name = documentPathKey)
    val documentName = backStackEntry.query<String>(name = documentNameKey)
    // documentFolderIdKey and documentFileExtensionKey are the public constants declared after
    // this function. Kotlin top-level declarations can be used before their place in the file.
    val documentFolderId = backStackEntry.query<String>(name = documentFolderIdKey)
    val documentFileExtension = backStackEntry.query<String>(name = documentFileExtensionKey)
    val documentType = backStackEntry.query<String>(name = documentTypeKey)
    val documentRelatedInternalId = backStackEntry.query<Long>(name = documentRelatedInternalIdKey)
    // The exif data arrives as a URL-encoded JSON map
    val documentImgExifDataEncoded = backStackEntry.query<String>(name = imgExifDataKey)
    // Decoding takes two steps. decodeURLParam restores the JSON text, then kotlinx.serialization
    // parses it into a string map; an encoded {"Make":"X"} becomes mapOf("Make" to "X"). Text that
    // is not such a JSON object makes decodeFromString throw during composition, and nothing here
    // catches it.
    val documentImgExifData =
        documentImgExifDataEncoded?.let {
            Json.decodeFromString<Map<String, String>>(
                decodeURLParam(it),
            )
        }
    val attributeDefinitionId = backStackEntry.query<String>(name = attributeDefinitionIdKey)
    DocumentPropertiesView.Content(
        filePath = documentPath,
        fileName = documentName,
        folderId = documentFolderId,
        fileExtension = documentFileExtension,
        documentType = CameraDocumentType.fromString(documentType.orEmpty()),
        relatedInternalId = documentRelatedInternalId,
        attributeDefinitionId = attributeDefinitionId,
        imgExifData = documentImgExifData,
        onBack = defaultOnBack,
        onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { route: String ->
                checkAutoSyncOnNavigate(route)
                defaultOnNavigate(route)
            }
        },
        onSave = onBackWithResult,
    )
}

/**
 * These three keys are public, unlike the document keys above, so code outside this file can see
 * them. documentsPropertiesViewRoute reads them like the others.
 */
public const val attributeDefinitionIdKey: String = "ATTRIBUTE_DEFINITION_ID"
public const val documentFileExtensionKey: String = "FILE_EXTENSION"
public const val documentFolderIdKey: String = "FOLDER_ID"

// Route builders that read navigation arguments from a back stack entry and open their screens.

@Composable
private fun altImageMarkupRoute(
    onBackWithResult: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // The image path, file name, folder id and file id all come from the query and may be null.
    // onSave takes a String. mainViewRoutes passes its (Any?) -> Unit result callback, which fits
    // because a function type accepts a function that takes a wider parameter type.
    val imagePath = backStackEntry.query<String>("IMAGE_FILE_PATH")
    val fileName = backStackEntry.query<String>("IMAGE_FILE_NAME")
    val folderId = backStackEntry.query<String>("IMAGE_DOCUMENT_FOLDER_ID")
    val fileId = backStackEntry.query<String>("IMAGE_FILE_ID")
    AltImageMarkupScreen.Content(
        imagePath = imagePath,
        fileName = fileName,
        folderId = folderId,
        fileId = fileId,
        onSave = onBackWithResult,
        onBack = defaultOnBack
    )
}

/**
 * Project details scene. Without PROJECT_ID it emits nothing. SHOULD_SYNC is passed through as a
 * nullable Boolean, so a missing key gives null rather than false. Navigation from the screen is
 * sync-checked first.
 */
@Composable
private fun projectDetailsRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    val projectId = backStackEntry.query<String>("PROJECT_ID") ?: return
    val shouldSync = backStackEntry.query<Boolean>("SHOULD_SYNC")

    val onNavigateWithSync = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { route: String ->
            checkAutoSyncOnNavigate(route)
            defaultOnNavigate(route)
        }
    }

    ProjectDetailsScreen.Content(
        projectId = projectId,
        shouldSyncProject = shouldSync,
        onNavigate = onNavigateWithSync,
        onBack = defaultOnBack
    )
}

/**
 * Handles the authentication dialog's action. POSITIVE sends the user to "/login" single-top with
 * everything above the first entry popped, then starts the logout. Any other action only hides the
 * dialog.
 */
private fun onAuthenticationDialogResult(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>,
    dialogState: DialogState
) {
    if (dialogState.performedAction == DialogAction.POSITIVE) {
        navigator.navigate(
            "/login", NavOptions(
                launchSingleTop = true, popUpTo = PopUpTo.First()
            )
        )

        // Logout runs in the given scope after navigate has returned, so the login route is
        // requested before the logout work begins. The dialog flag is handed to performLogOut
        // rather than cleared here.
        coroutineScope.launch {
            performLogOut(showAuthenticationDialog)
        }
    } else {
        // A non-positive action keeps the user on the current screen and only clears the flag that
        // keeps the dialog composed.
        showAuthenticationDialog.value = false
    }
}

// Shown when the token refresh failed; the positive action leads back to the login route.
@Composable
private fun AuthenticationDialog(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>
) {
    // A TEXT_INFO_CONTENT dialog with a title, a message and a logout label as its positive
    // button. It is rebuilt from the string resources on every composition.
    val state = DialogState(
        dialogType = DialogType.TEXT_INFO_CONTENT,
        dialogTitle = text(SharedRes.strings.failed_to_refresh_token_title),
        textContent = text(SharedRes.strings.failed_to_refresh_token_message),
        positiveButtonText = text(SharedRes.strings.logout),
    )
    // Remembered on navigator and scope only. showAuthenticationDialog does not need to be a key:
    // the same MutableState object from MainView is captured, and its value is read when the
    // action runs.
    val onResult = remember(navigator, coroutineScope) {
        { dialogState: DialogState ->
            onAuthenticationDialogResult(
                navigator = navigator,
                coroutineScope = coroutineScope,
                showAuthenticationDialog = showAuthenticationDialog,
                dialogState = dialogState
            )
        }
    }

    DialogComposable(originalDialogState = state, onActionClicked = onResult)
}

/**
 * Composes the dialog only while the flag is true. Clearing it anywhere, for example in
 * onAuthenticationDialogResult, removes the dialog on the next recomposition.
 */
@Composable
private fun AuthenticationDialogHost(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>
) {
    if (showAuthenticationDialog.value) {
        // Back press and outside taps are both disabled, so the dialog is closed by its action
        // rather than by those gestures.
        Dialog(
            onDismissRequest = { showAuthenticationDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            AuthenticationDialog(
                navigator = navigator,
                coroutineScope = coroutineScope,
                showAuthenticationDialog = showAuthenticationDialog
            )
        }
    }
}

/**
 * Owns the navigator and builds the navigation graph, then starts the effects that live as long as
 * the content: navigation events, sync events, OAuth progress and location tracking. The
 * permission prompt and the authentication dialog are hosted beside the NavHost. The sync check
 * lambda made here reaches every scene through mainViewRoutes, so all sync-checked navigation
 * shares one scope, sync state and sync manager.
 */
@Composable
private fun AppContent(
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    snackbarDelegate: SnackbarDelegate,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
    // One Navigator for this composition. The graph, the event observers and the authentication
    // dialog all act on it.
    val navigator = rememberNavigator()
    val locationViewModel = koinViewModel<LocationViewModel>()

    // Keyed on Unit: the navigation event observer is created and invoked once when AppContent
    // enters composition, and it is cancelled when AppContent leaves.
    LaunchedEffect(Unit) {
        NavigationEventObserver(navigator)()
    }

    // Keyed on Unit like the navigation observer, so one collector of the sync events runs for
    // as long as AppContent stays composed.
    LaunchedEffect(Unit) {
        SyncEventLauncher(navigator, coroutineScope, syncManager)()
    }

    // Remembered on its three inputs, so scenes receive the same lambda until one of them changes.
    // It forwards the target route to autoSyncCheck, which reads the current sync status at call
    // time.
    val checkAutoSyncOnNavigate = remember(coroutineScope, syncState, syncManager) {
        { route: String ->
            autoSyncCheck(
                coroutineScope = coroutineScope,
                syncState = syncState,
                syncManager = syncManager,
                route = route
            )
        }
    }

    // Its snackbar and dialog depend only on the location view model's permission state, not on
    // the current route.
    showPromptOnPermissionDenial(
        locationViewModel,
        snackbarDelegate,
        coroutineScope,
        scaffoldState,
        controller
    )

    // mainViewRoutes is wrapped in a remembered builder, so the shared route callbacks it creates
    // are rebuilt only when the navigator, analytics, the sync check or the snackbar delegate
    // change.
    val navGraph = remember(navigator, analytics, checkAutoSyncOnNavigate, snackbarDelegate) {
        { builder: RouteBuilder ->
            mainViewRoutes(
                navHost = builder,
                navigator = navigator,
                analytics = analytics,
                checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
                snackbarDelegate = snackbarDelegate
            )
        }
    }

    // Every start of the content begins at the login route, or at "/home" when the program's configuration
    // disables authentication.
    NavHost(
        navigator = navigator,
        initialRoute = if (getKoin().get<AppConfiguration>().disableAuthentication) "/home" else "/login",
        builder = navGraph
    )

    AuthenticationDialogHost(
        navigator = navigator,
        coroutineScope = coroutineScope,
        showAuthenticationDialog = showAuthenticationDialog
    )

    // The client comes from Koin and goes to enableLocationTracking, which gives it its config or
    // disposes it depending on the init result.
    val tmmClient = getKoin().get<TMMClient>()
    enableLocationTracking(locationViewModel, tmmClient, settingsManager)

    LaunchedEffect(Unit) {
        // Started once. collectOAuthProgress receives the shared dialog flag, which
        // AuthenticationDialogHost reads to decide whether the dialog is shown.
        collectOAuthProgress(showAuthenticationDialog)
    }
}

@Composable
private fun PreComposeContent(
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    snackbarDelegate: SnackbarDelegate,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
    // PreComposeApp provides the PreCompose environment that rememberNavigator, koinViewModel and
    // LocalLifecycleOwner in AppContent rely on.
    PreComposeApp {
        AppContent(
            coroutineScope = coroutineScope,
            syncManager = syncManager,
            syncState = syncState,
            snackbarDelegate = snackbarDelegate,
            scaffoldState = scaffoldState,
            controller = controller,
            analytics = analytics,
            showAuthenticationDialog = showAuthenticationDialog,
            settingsManager = settingsManager
        )
    }
}

@Composable
private fun LocalSnackbarContent(
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
    // Makes the delegate available as LocalSnackbarProvider.current to every composable below, all
    // scenes included, without passing it as a parameter.
    CompositionLocalProvider(
        LocalSnackbarProvider provides snackbarDelegate,
        content = {
            PreComposeContent(
                coroutineScope = coroutineScope,
                syncManager = syncManager,
                syncState = syncState,
                snackbarDelegate = snackbarDelegate,
                scaffoldState = scaffoldState,
                controller = controller,
                analytics = analytics,
                showAuthenticationDialog = showAuthenticationDialog,
                settingsManager = settingsManager
            )
        }
    )
}

@Composable
private fun appChooserRoute(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // Called in the composable body, so it logs on every recomposition. The screen view below is
    // logged once per entry instead.
    info("++++++ MainView: AppChooserScreen.route")
    LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.App_Chooser, emptyMap()) }

    // Each call builds a navigateAndCheckSync lambda and invokes it at once: sync check first,
    // then defaultOnNavigate.
    val onNavigate: (String) -> Unit = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { navigateAndCheckSync(checkAutoSyncOnNavigate, defaultOnNavigate)(it) }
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
    // The sync check runs first for every route. After it, an empty route reaching
    // defaultOnNavigate means back.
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

/**
 * Logs the screen view and passes the query arguments to DomainItemContent. isCreate defaults to
 * false, while internalId, navModel and the parent id stay null when absent. The screen receives
 * the navigator itself rather than callbacks from this file.
 */
@Composable
private fun domainItemRoute(
    analytics: AnalyticsInterface,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Domain_Item, emptyMap()) }

    val isCreate = backStackEntry.query<Boolean>("isCreate") ?: false
    val internalId = backStackEntry.query<Long>("internalId")
    val dataString = backStackEntry.query<String>("navModel")
    val parentDomainItemId = backStackEntry.query<Long>("parentDomainItemInternalId")

    DomainItemScreen.DomainItemContent(
        isCreate = isCreate,
        internalId = internalId,
        parentDomainItemId = parentDomainItemId,
        dataString = dataString,
        navigator = navigator,
    )
}

// Builds the map screen for a GIS feature from its navigation query arguments.
@Composable
private fun gisFeatureAdvanceLocateMapRoute(onBack: () -> Unit, navigator: Navigator, backStackEntry: BackStackEntry) {
    // The view model is created with a null parameter. The destination is identified by
    // gisFeatureId and its geometry, and both may be null.
    val gisFeatureId: String? = backStackEntry.query("gisFeatureId")
    val gisFeatureGeometry: String? = backStackEntry.query<String>("gisFeatureGeometry")?.toString()
    val viewModel = koinViewModel<MapViewModel> {
        parametersOf(null)
    }
    val geometry = gisFeatureGeometry?.let {
        MapGeometry.parseJsonGeometry(it)
    }
    // Runs in the composable body on every recomposition. A missing geometry passes null to both
    // this call and the screen.
    viewModel.initCompassNavigation(geometry)
    GisFeatureAdvanceLocateMapScreen.Content(
        mapViewModel = viewModel,
        gisFeatureId = gisFeatureId,
        enabled = true,
        showBottomSheetContent = {},
        onBack = onBack,
        navigator = navigator,
        destinationGeometry = geometry
    )
}

// Reads the query values of the back stack entry, creates the map view model
// and shows the standalone add-child map screen.
@Composable
private fun standAloneAddChildMapRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Raw queryString access reads only the first value per key. A missing domainItemId gives
    // null, and a non-numeric one throws from toLong.
    val domainItemId = backStackEntry.queryString?.map?.get("domainItemId")?.firstOrNull()?.toLong()
    val domainItemTypeId = backStackEntry.queryString?.map?.get("domainItemTypeId")?.firstOrNull()
    val attributeId = backStackEntry.queryString?.map?.get("attributeId")?.firstOrNull()
    // Unlike standAloneMapRoute, the "Map View" title is used as it arrives, without
    // decodeURLParam. A missing key gives an empty title.
    val title = backStackEntry.queryString?.map?.get("Map View")?.firstOrNull() ?: ""
    val mapViewModel: MapViewModel = koinViewModel(parameters = { parametersOf(domainItemId) })

    StandAloneAddChildMapScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        domainItemTypeId = domainItemTypeId,
        screenTitle = title,
        enabled = true,
        showBottomSheetContent = {},
        onBack = defaultOnBack,
        onSave = onBackWithResult,
        navigator = navigator,
        attributeId = attributeId
    )
}

// Reads the GIS feature screen arguments from the back stack entry, loads the map
// view model and shows the GIS feature map screen.
@Composable
private fun gisFeatureMapRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // The GIS asset model arrives as a serialized string and is passed to the screen unparsed.
    // parentDomainItemId is read as a Long and may be null.
    val gisAssetModelString: String? = backStackEntry.query("navGisFeatureItemProperties")
    val parentDomainItemId: Long? = backStackEntry.query("parentDomainItemId")
    // An unrecognised mode name throws IllegalArgumentException from valueOf. Only a missing one
    // selects GIS_FEATURE_MODE.
    val gisFeatureMode: GISFeatureMode =
        backStackEntry.query<String> ("gisFeatureMode")?.let { GISFeatureMode.valueOf(it) } ?: GISFeatureMode.GIS_FEATURE_MODE
    val screenTitle: String = backStackEntry.query("Map View") ?: ""
    // Created with a null parameter, like the GIS advance-locate route.
    val mapViewModel = koinViewModel(MapViewModel::class) { parametersOf(null) }
    GisFeatureMapScreen.Content(
        mapViewModel = mapViewModel,
        gisAssetModelString = gisAssetModelString,
        parentDomainItemId = parentDomainItemId,
        gisFeatureMode = gisFeatureMode,
        screenTitle = screenTitle,
        showBottomSheetContent = ::onBottomSheetContent,
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator
    )
}

/**
 * Runs the auto-sync check before the default navigation.
 */
private fun mainViewNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
): (String) -> Unit = {
    checkAutoSyncOnNavigate.invoke(it)
    defaultOnNavigate.invoke(it)
}

/**
 * Map capture scene. It reads the domain item id, attribute id and URL-encoded title from the
 * query. The screen can also navigate for a result, which suspends the caller until the opened
 * screen returns one.
 */
@Composable
private fun captureMapRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    backStackEntry: BackStackEntry
) {
                // Query values arrive as strings; the item id must be numeric when present
                val domainItemId: Long? = backStackEntry.query<String>("domainItemId")?.toLong()
                val attributeId: String? = backStackEntry.query("attributeId")
                // The title is URL-decoded after the fallback, so a missing key and an empty value
                // both decode the same input.
                val initialTitle: String = (backStackEntry.query<String>("Map View") ?: "").decodeURLParam()

                // Navigation from the capture screen is sync-checked before defaultOnNavigate. A
                // saved capture returns to the opener through onBackWithResult.
                MapCaptureScreen.Content(
                    mapViewModel = koinViewModel(MapViewModel::class, parameters = {
                        parametersOf(domainItemId)
                    }),
                    domainItemId = domainItemId,
                    screenTitle = initialTitle,
                    onNavigate = { route ->
                        checkAutoSyncOnNavigate(route)
                        defaultOnNavigate(route)
                    },
                    onNavigateForResult = onNavigateForResult,
                    onBack = defaultOnBack,
                    onSave = onBackWithResult,
                )
}

@Composable
private fun domainItemMapRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // Reads through queryString?.query<T>, so a missing query string and a missing key both give
    // null. A non-numeric domainItemId or defaultItemId throws from toLong.
    val domainItemId = backStackEntry.queryString?.query<String>("domainItemId")?.toLong()
    // The map title is passed under this query key.
    val title = backStackEntry.queryString?.query<String>("Domain Item Map View") ?: ""
    val defaultChildItemId =
        backStackEntry.queryString?.query<String>("defaultItemId")?.toLong()
    // showActions and showChildDomainItems stay nullable here and become true at the screen call
    // when absent. Both are on unless the route sets them to false.
    val showAddButton = backStackEntry.queryString?.query<Boolean>("showActions")
    val showChildDomainItems =
        backStackEntry.queryString?.query<Boolean>("showChildDomainItems")
    val gisAssetModelString = backStackEntry.queryString?.query<String>("gisAssetModel")

    val mapViewModel: MapViewModel = koinViewModel(vmClass = MapViewModel::class) {
        parametersOf(domainItemId)
    }

    DomainItemMapScreen.Content(
        onBack = defaultOnBack,
        navigator = navigator,
        screenTitle = title,
        domainItemId = domainItemId,
        showBottomSheetContent = { bottomSheetContent: BottomSheetContent -> },
        mapViewModel = mapViewModel,
        onBackWithResult = onBackWithResult,
        highlightChildDomainItemId = defaultChildItemId,
        shouldShowActions = showAddButton ?: true,
        showChildDomainItems = showChildDomainItems ?: true,
        gisAssetModelString = gisAssetModelString
    )
}

// Route-based content builders for the type-view screens and the navigation
// dispatch that picks a destination for a given route.

@Composable
private fun typeViewIntegerRoute(
    onBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    TypeViewIntegerScreen.Content(
        onBack = onBack,
    )
}

@Composable
private fun typeViewPositionMetaDataRoute(
    onBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    TypeViewPositionMetaDataScreen.Content(
        onBack = onBack,
    )
}

@Composable
private fun typeViewStringRoute(
    onBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    TypeViewStringScreen.Content(
        onBack = onBack,
    )
}

/**
 * Navigation rules for the module screen. The target is sync-checked and logged, then tested in
 * order against a fixed set of destinations, and the first match decides. Matching destinations
 * are pushed with plain navigate. "/login" pops to the first entry through onNavigatePopUpTo. A
 * route matching none of them calls onBack instead of opening anything.
 */
private fun navigateFromRoute(
    targetRoute: String,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigatePopUpTo: (String) -> Unit,
    onBack: () -> Unit
) {
    checkAutoSyncOnNavigate(targetRoute)
    val route = targetRoute
    info("ModuleScreen - DomainItem Route- $route")
    when {

        route.matchesRouteWithBase("/domain-item") -> {

            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/documents-properties-view") -> {

            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/alt-image-markup") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/advance-locate-map-view") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/gis-feature-advance-locate-map-view") -> {
            navigator.navigate(route)
        }

        // "/login" and "/app-chooser" are compared by exact equality, not with
        // matchesRouteWithBase. Any suffix on them makes the equality fail, and the later checks
        // decide.
        route == "/login" -> {
            onNavigatePopUpTo("/login")
        }
        route == "/app-chooser" -> {
            // Opened over the module, so its Close returns there.
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/gis-feature-screen") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/viewsListScreen") -> {
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/3dViewerWebView") -> {
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/3d-model-attributes-screen") -> {
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/project-details") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/gis-feature-create-screen") -> {
            navigator.navigate(route)
        }
        else -> {
            // Going back is the result for every route not listed above. A route string that
            // matches nothing therefore shows up as a back step, not as an error.
            onBack.invoke()
        }
    }
}

// Builds the model attributes screen from the query parameters of the back stack entry,
// or reports that no object properties are available.
@Composable
private fun attributesScreenRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    onNavigateForResult: suspend (String) -> Any?,
    snackbarDelegate: SnackbarDelegate,
    backStackEntry: BackStackEntry,
) {
                // Flags are read from the raw query with String.toBoolean, which is true only for
                // "true" in any letter case. "TRUE" gives true, "1" or "yes" give false, and a
                // missing key gives false.
                val shouldShowCreateButton =
                    backStackEntry.queryString?.map?.get("shouldShowCreateButton")
                        ?.firstOrNull()
                        ?.toBoolean() ?: false
                val shouldShow3DModelButton =
                    backStackEntry.queryString?.map?.get("shouldShow3DModelButton")
                        ?.firstOrNull()
                        ?.toBoolean() ?: false
                val modelObjectDetailsEncodedString =
                    backStackEntry.queryString?.map?.get("modelObjectDetails")
                        ?.firstOrNull() ?: ""
                // Screen content is built only for a non-empty encoded value. If
                // decodeObjectFromBase64 throws, the error is logged, modelObjectDetails stays
                // null, and the view model is still created with that null.
                var modelObjectDetails: Any? = null
                if (modelObjectDetailsEncodedString.isNotEmpty()) {
                    try {
                        modelObjectDetails =
                            decodeObjectFromBase64(modelObjectDetailsEncodedString)
                    } catch (e: Exception) {
                        info("Error parsing objectDetailsJson: $e")
                    }
                    // Receives the decoded details, or null, as its Koin parameter.
                    val modelAttributesViewModel =
                        koinViewModel<ModelAttributesViewModel> {
                            parametersOf(
                                modelObjectDetails
                            )
                        }
                    ModelAttributesScreen.Content(
                        onValueChanged =
                            remember(modelAttributesViewModel) {
                                { event: AttributeEditorUiEvent.ValueChangedEvent ->
                                    modelAttributesViewModel.onValueChanged(
                                        event
                                    )
                                }
                            },
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        viewModel = modelAttributesViewModel,
        onNavigate =
            remember(checkAutoSyncOnNavigate, navigator, defaultOnBack) {
                { route: String ->
                    checkAutoSyncOnNavigate(route)
                    // Same routing as onGisFeatureNavigate. After the sync check, the
                    // advance-locate map, a feature screen or a domain item is pushed, the module
                    // detail opens with the stack popped to its first entry, and anything else
                    // goes back.
                    when {
                        "/gis-feature-advance-locate-map-view".matchesRouteWithBase(route) -> {
                            navigator.navigate(route)
                        }

                        "/gis-feature-screen".matchesRouteWithBase(route) -> {
                            navigator.navigate(route)
                        }

                        "/domain-item".matchesRouteWithBase(route) -> {
                            navigator.navigate(route)
                        }

                        "/module_detail/{isSingleApp}".matchesRouteWithBase(route) -> {
                            navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
                        }

                        else -> {
                            defaultOnBack()
                        }
                    }
                }
            },
        onNavigateForResult = onNavigateForResult,
        showShowCreateButton = shouldShowCreateButton,
        show3DModelButton = shouldShow3DModelButton,
        )
                } else {
                    // With no encoded details no screen is composed. The delegate is asked to show
                    // the not-available message instead.
                    info("objectDetailsJson is empty")
                    snackbarDelegate.showSnackbar(text(SharedRes.strings.object_properties_not_available))
                }
}

/**
 * Forwards the feature editor's value change unchanged to the GIS feature view model.
 */
private fun onGisFeatureValueChanged(
    gisFeatureItemViewModel: GISFeatureItemViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent,
) {
    gisFeatureItemViewModel.onValueChanged(event)
}

// Navigates to known GIS feature related routes; any other route goes back.
private fun onGisFeatureNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnBack: () -> Unit,
    route: String,
) {
    // The sync check runs before the choice, even when the outcome is going back.
    checkAutoSyncOnNavigate(route)
    when {
        "/gis-feature-advance-locate-map-view".matchesRouteWithBase(route) -> {
            navigator.navigate(route)
        }

        "/gis-feature-screen".matchesRouteWithBase(route) -> {
            navigator.navigate(route)
        }

        "/domain-item".matchesRouteWithBase(route) -> {
            navigator.navigate(route)
        }

        "/module_detail/{isSingleApp}".matchesRouteWithBase(route) -> {
            // Opening the module detail pops back to the first entry of the stack, so the screens
            // between them are removed.
            navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
        }

        else -> {
            defaultOnBack()
        }
    }
}

/**
 * Only the exact module detail pattern string is pushed with navigator.navigate. Every other
 * route, after the sync check, goes through defaultOnNavigate, where an empty string means back.
 */
private fun onSyncSummaryNavigate(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    route: String
) {
    checkAutoSyncOnNavigate(route)
    when {
        route == "/module_detail/{isSingleApp}" -> navigator.navigate(route)
        else -> defaultOnNavigate(route)
    }
}
/**
 * The sync summary screen's only callback is onNavigate. An empty route passed to it reaches
 * defaultOnNavigate and goes back.
 */
@Composable
private fun syncSummaryRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    val onNavigate: (String) -> Unit = remember(checkAutoSyncOnNavigate, navigator, defaultOnNavigate) {
        { onSyncSummaryNavigate(checkAutoSyncOnNavigate, navigator, defaultOnNavigate, it) }
    }
    SyncSummaryScreen.Content(onNavigate = onNavigate)
}

/**
 * Navigation from the GIS feature create screen, with no sync check. The module detail is matched
 * with matchesRoute and pushed. A feature screen replaces the top entry. Anything else goes
 * through defaultOnNavigate.
 */
private fun onGisFeatureNavigate(
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    route: String
) {
    when {
        "/module_detail/{isSingleApp}".matchesRoute(route) -> navigator.navigate(route)
        // Replace the current feature screen instead of stacking another one
        "/gis-feature-screen".matchesRouteWithBase(route) -> {
            // Pops first so the new entry takes the popped one's place. With the two calls
            // swapped, popBackStack would remove the screen just opened.
            navigator.popBackStack()
            navigator.navigate(route)
        }
        else -> defaultOnNavigate(route)
    }
}
/**
 * Reads the layer, asset type, template, layer name and geometry type index from the raw query. It
 * wraps them in a FeatureLayerInfo and creates the create-feature view model with it and a null
 * second parameter.
 */
@Composable
private fun gisFeatureCreateScreenRoute(
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    backStackEntry: BackStackEntry
) {
    // Missing layer, asset type, template and layer name all become empty strings. A missing
    // geometryType stays null until the parameter lambda reads it.
    val selectedLayer = backStackEntry.queryString?.map?.get("selectedLayer")?.firstOrNull() ?: ""
    val selectedAssetType = backStackEntry.queryString?.map?.get("selectedAssetType")?.firstOrNull() ?: ""
    val selectedTemplate = backStackEntry.queryString?.map?.get("selectedTemplate")?.firstOrNull() ?: ""
    val selectedLayerName = backStackEntry.queryString?.map?.get("selectedLayerName")?.firstOrNull() ?: ""
    val geometryType = backStackEntry.queryString?.map?.get("geometryType")?.firstOrNull()
    // geometryType holds the index of the Geometry.Type entry; missing means the first entry
    val assetEditParams: () -> ParametersHolder = remember(selectedLayer, selectedLayerName, selectedAssetType, selectedTemplate, geometryType) {
        {
            // The body runs when koinViewModel requests the parameters, not at remember time. For
            // example "1" selects Geometry.Type.entries[1] and a missing value selects entries[0].
            // A non-numeric value throws NumberFormatException.
            parametersOf(
                FeatureLayerInfo(
                    id = selectedLayer,
                    layerName = selectedLayerName,
                    selectedAssetType = selectedAssetType,
                    selectedAssetTemplate = selectedTemplate,
                    geometryType = Geometry.Type.entries[geometryType?.toInt() ?: 0]
                ),
                null
            )
        }
    }
    val viewModel: GISFeatureCreateViewModel = koinViewModel(parameters = assetEditParams)
    val onNavigate: (String) -> Unit = remember(navigator, defaultOnNavigate) { { onGisFeatureNavigate(navigator, defaultOnNavigate, it) } }
    GISFeatureCreateScreen.Content(viewModel, onNavigate, defaultOnBack, onNavigateForResult)
}

// Registers the app's navigation routes on the NavHost, wiring each screen to its
// navigation callbacks.
private fun mainViewRoutes(
    navigator: Navigator,
    analytics: AnalyticsInterface,
    checkAutoSyncOnNavigate: (String) -> Unit,
    snackbarDelegate: SnackbarDelegate,
    navHost: RouteBuilder
) {
    // Shared callbacks, built once per mainViewRoutes call and captured by every scene. Back pops
    // one entry. onBackWithResult returns a value through goBackWith. onNavigateForResult suspends
    // until the opened screen returns a result. The three navigate variants differ only in their
    // NavOptions.
    val defaultOnBack: () -> Unit = { navigator.goBack() };
    val onBackWithResult: (Any?) -> Unit = { navigator.goBackWith(it) };
    val onNavigateForResult: suspend (String) -> Any? = { route -> navigator.navigateForResult(route) }
    val defaultOnNavigate = { route: String -> goBackOrNavigate(navigator, route) }
    val defaultOnNavigateLaunchSingleTop = { route: String -> navigateSingleTop(navigator, route) }
    val defaultOnNavigatePopUpTo = { route: String -> navigateAndPopToFirst(navigator, route) }
    // Each scene maps a route pattern to one route function. Arguments added as a query, as in
    // "/domain-item?internalId=5", still reach the "/domain-item" scene, and the function reads
    // them from its entry.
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
    // The only registered pattern with a path parameter. moduleDetailRoute reads isSingleApp with
    // path<Boolean>.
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
    // The only scene that receives the snackbar delegate. It uses the delegate when the route
    // carries no model details.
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

/** MainView with Navigation setup and Theme provider.*/
@Composable
fun MainView() {

    // Analytics comes from Koin and is passed down to each scene that logs screen views.
    val analytics = getKoin().get<AnalyticsInterface>()

    ModusTheme {
    Surface {

        val snackbarHostState = remember { SnackbarHostState() }

        val coroutineScope = rememberCoroutineScope()
        // The delegate shows snackbars on the material3 host that mainViewSnackbar renders, using
        // this composition's scope.
        val snackbarDelegate =
            SnackbarDelegate(snackbarHostState = snackbarHostState, coroutineScope = coroutineScope)
        // The material ScaffoldState has its own snackbar host, which the permission snackbar in
        // showPromptOnPermissionDenial shows and dismisses on.
        val scaffoldState = rememberScaffoldState()

        val factory = rememberPermissionsControllerFactory()
        // Keyed on the factory, so a new PermissionsController is created only when the factory
        // instance changes.
        val controller = remember(factory) {
            factory.createPermissionsController()
        }

        val settingsManager = getKoin().get<SettingsManagerInterface>()
        val syncState = getKoin().get<SyncState>()
        val syncManager = getKoin().get<SyncInterface>()
        // Both flags start false and are written by the observers started below. Their values are
        // provided as composition locals, so the content below recomposes when a setting changes.
        val onScreenKeyboardEnabled = remember { mutableStateOf(false) }
        val isUseMetric = remember { mutableStateOf(false) }
        // Each observer is constructed and invoked once, and it is cancelled when MainView leaves
        // composition.
        LaunchedEffect(Unit) {
            ObserveOnScreenKeyboard(settingsManager, onScreenKeyboardEnabled)()
        }
        LaunchedEffect(Unit) {
            ObserveUseMetric(settingsManager, isUseMetric)()
        }

        // Created here, above PreComposeApp, so the flag lives as long as MainView. The OAuth
        // progress collector and the authentication dialog in AppContent share it.
        val showAuthenticationDialog = remember { mutableStateOf(false) }

        Scaffold(
            snackbarHost = {
                mainViewSnackbar(snackbarDelegate, snackbarHostState)
            },
            content = {
                CompositionLocalProvider(isUseMetricValue provides isUseMetric.value) {
                    CompositionLocalProvider(
                        OnScreenKeyboardEnabled provides onScreenKeyboardEnabled.value
                    ) {
                        LocalSnackbarContent(
                            snackbarDelegate = snackbarDelegate,
                            coroutineScope = coroutineScope,
                            syncManager = syncManager,
                            syncState = syncState,
                            scaffoldState = scaffoldState,
                            controller = controller,
                            analytics = analytics,
                            showAuthenticationDialog = showAuthenticationDialog,
                            settingsManager = settingsManager
                        )
                    }
                }
            }
        )

    }
    }
}

// Turns location tracking on and observes the lifecycle until the effect leaves composition.
private fun DisposableEffectScope.locationTrackingEffect(
    locationViewModel: LocationViewModel,
    lifecycleOwner: LifecycleOwner
): DisposableEffectResult {
    // Tracking is enabled before the view model is registered as a lifecycle observer. onDispose
    // undoes both in the same order: tracking off first, then the observer removed.
    locationViewModel.raiseEvent(
        LocationEvent.EnableLocationTrackingEvent(
            true
        )
    )
    lifecycleOwner.lifecycle.addObserver(locationViewModel)
    // DisposableEffect runs this block when its key changes or when the caller leaves composition.
    return onDispose {
        locationViewModel.raiseEvent(
            LocationEvent.EnableLocationTrackingEvent(
                false
            )
        )
        lifecycleOwner.lifecycle.removeObserver(locationViewModel)
    }
}

/**
 * Logs the data and installs it as the client's config. Data that is null or not a TMMConfig makes
 * the cast throw inside the TMMComposable callback.
 */
private fun onTmmInitResult(tmmClient: TMMClient, result: DataResult<*>) {
    info("TMM: Initialization Result: ${result.data}")
    tmmClient.setConfig(result.data as TMMConfig)
}

/**
 * Hides the more-info dialog by clearing its flag; the text argument is ignored.
 */
private fun dismissMoreInfoDialog(
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    ignoredText: String
) {
    showPermissionMoreInfoDialog.value = false
}
