/*
 * Builds the app's root composable. It reads the active module from a view model, loads the
 * project and module once, and hosts a navigation scene. Inside the scene it keeps remembered
 * state for dialogs, permissions, sync, snackbars and animations, and defines wrappers that open
 * existing screens with a null first argument. navigateFromModuleRoute runs the auto-sync check
 * first and then sends the path to the first matching destination: the navigator, the login
 * pop-up, or onBack.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.screens.TypeViewPositionMetaDataScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewStringScreen
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator

@Composable
fun MainView() {


    val isUiShown = remember { mutableStateOf(true) }
    val moduleName: MutableState<String> = remember {  mutableStateOf("") }
    val activeModuleInfo = remember { mutableStateOf<ActiveModuleInfo?>(null) }
    val viewModel = koinViewModel<ActiveProjectViewModel>()
    // collectAsState subscribes to the flow, so each new activeModule value recomposes MainView
    // and logs it again.
    val activeModule  = viewModel.activeModule.collectAsState().value
    info("activeModuleIs:: "+activeModule)

    // The Unit key never changes, so this runs once when MainView enters composition, not on each
    // recomposition. If getProjectAndModule returns null, both states keep their defaults. A null
    // moduleName is stored as an empty string.
    LaunchedEffect(Unit) {
        val c = getProjectAndModule()
        c?.let {
            moduleName.value = it.moduleName ?: ""
            activeModuleInfo.value = ActiveModuleInfo(it.moduleId)
        }
    }

    isUiShown.value = false

    Scene(guard = {}, backGestureProvider = { PeekTransitionGestureProvider() }) {

        val isNetworkWarningCompleted = remember { mutableStateOf(false) }
        var targetRoute: String? = remember { null }
        var previousRoute: String? = remember { null }
        val SLIDE_ANIMATION_DURATION = remember { 400 }
        // The scale part starts at 1.0, its final size, with the pivot at bottom centre. The fade
        // lasts 80% of 400, which is 320 ms, and starts from alpha 0.5 in dark mode or 0.2
        // otherwise.
        val enterScaleAnimation =
            scaleIn(initialScale = 1.0f, animationSpec = tween(SLIDE_ANIMATION_DURATION), transformOrigin = TransformOrigin(
                    pivotFractionX = 0.5f, pivotFractionY = 1f
                )) + fadeIn(animationSpec = tween((SLIDE_ANIMATION_DURATION * 0.8f).toInt()), initialAlpha = (if (isDarkModeEnabled) 0.5f else 0.2f)
        )
        val isProjectOpenState = remember { mutableStateOf(false) }
        val toast: Toast = rememberToast()
        val shouldNavigateToProjectDetails: MutableState<Boolean> =
            remember { mutableStateOf(false) }

        val navigateToUserSettings = remember { mutableStateOf(false) }
        val shouldSignOut: MutableState<Boolean> = remember { mutableStateOf(false) }
        var showAboutDialog by remember { mutableStateOf(false) }
        var showSettingsDialog by remember { mutableStateOf(false) }
        var showSignOutDialog by remember { mutableStateOf(false) }
        val shouldTriggerSync = remember { mutableStateOf(false) }


        val mutex = remember { Mutex() }
        val coroutineScope = rememberCoroutineScope()
        val snackBarHostState = remember { SnackbarHostState() }
        val updateLocalTimeZone = remember { mutableStateOf(false) }
        // Both permissions start as Unknown until something sets them.
        val cameraPermissionState = remember { mutableStateOf(PermissionStatus.Unknown) }
        val locationPermissionState = remember { mutableStateOf(PermissionStatus.Unknown) }
        val clearPhotoHandler =
            remember { mutableStateOf<(() -> Unit)?>(null) }


        // ====== WRAPPERS FOR EXISTING SCREENS ======
        @Composable
        fun FileExplorerRoute(onBack: () -> Unit, entry: BackStackEntry) {
            // The BackStackEntry is not passed to the screen. Only onBack is forwarded, so the
            // screen can leave the route itself.
            FileExplorerScreen.Content(null, onBack)
        }

        @Composable
        fun PositionMetaDataRoute(onBack: () -> Unit, entry: BackStackEntry) {
            TypeViewPositionMetaDataScreen.Content(null, onBack)
        }

        @Composable
        fun StringScreenRoute(onBack: () -> Unit, entry: BackStackEntry) {
            TypeViewStringScreen.Content(null, onBack)
        }

        /**
         * Handle navigation from ModuleScreen to different destinations
         * @param path Route to navigate to
         */
        fun navigateFromModuleRoute(
            path: String,
            onBack: ()->Unit,
            navigator: Navigator,
        ) {

            // This runs before the route is matched, so it also runs for paths that end up calling
            // onBack.
            checkAutoSyncOnNavigate(path)

            info("ModuleScreen - DomainItem Route- $path")
            // Checked in order; the first matching route wins
            when {
                matchesRouteWithBase("/domain-item", path) -> {
                    // Navigate to the domain item screen
                    navigator.navigate(path)
                }
                // The path is passed to the navigator unchanged, so any arguments in it reach the
                // destination as written.
                matchesRouteWithBase("/documents-properties-view", path) -> {
                    navigator.navigate(path)
                }
                matchesRouteWithBase("/alt-image-markup", path) -> {
                    navigator.navigate(path)
                }
                matchesRouteWithBase("/advance-locate-map-view", path) -> {
                    navigator.navigate(path)
                }

                matchesRouteWithBase("/gis-feature-advance-locate-map-view", path) -> {
                    navigator.navigate(path)
                }

                // This branch needs an exact match, unlike the base-route checks. A path with
                // anything after "/login" does not match here. The branch also skips the given
                // navigator and uses defaultOnNavigatePopUpTo instead.
                path == "/login" -> {
                    // Navigate to login screen
                    defaultOnNavigatePopUpTo("/login")
                }

                // Goes back the same way as the else branch, but is listed before the base-route
                // checks that follow it.
                path == "/app-chooser" -> {
                    onBack()
                }

                matchesRouteWithBase("/gis-feature-screen", path) -> {
                    navigator.navigate(path)
                }
                matchesRouteWithBase("/viewsListScreen", path) -> {
                    navigator.navigate(path)
                }
                matchesRouteWithBase("/3dViewerWebView", path) -> {
                    navigator.navigate(path)
                }
                matchesRouteWithBase("/3d-model-attributes-screen", path) -> {
                    navigator.navigate(path)
                }

                matchesRouteWithBase("/project-details", path) -> {
                    // Navigate to ProjectDetailsScreen
                    navigator.navigate(path)
                }

                // A new base route must be added above this point, because the else branch catches
                // every path no earlier branch matched.
                matchesRouteWithBase("/gis-feature-create-screen", path) -> {
                    navigator.navigate(path)
                }
                else -> {
                    // For other paths or when user goes back from ModuleScreen
                    onBack()
                }
            }
        }

    }

}
