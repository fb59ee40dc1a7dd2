/*
 * Chooses one screen from the current back-stack route and draws it inside a full-size Box, with
 * an optional floating bar at the bottom. MainView gets MainViewModel, ThemeSettingsViewModel and
 * a NavigationService, and writes the current route onto that service. On Web the service is
 * remembered per navigator; on other platforms it comes from Koin. Child screens report their
 * actions through callbacks. On Web these call the navigator directly; elsewhere they go through
 * the service. The map route hands off to MainViewMapContent, which reads the entry's query
 * parameters and builds a MapViewModel from them.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.map.StandAloneAddChildMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

/**
 * Each recomposition reads the route again and draws at most one screen. A route that no branch
 * matches draws no screen content, but the bottom bar can still appear if that route is listed in
 * checkNavRoutes.
 */
@Composable
internal fun MainView(
    isLoggedIn: Boolean,
    backStackEntry: BackStackEntry,
    changeDarkThemeMode: (Boolean) -> Unit,
    onNavigateWithCheck: NavigateWithCheck,
    navigator: Navigator,
    onBackWithResult: (result: Any?) -> Unit,
    onDefaultBack: () -> Unit,
    changeFullScreenMode: (isFullScreen: Boolean) -> Unit,
    onSwitchLanguage: (language: String?, isChangeNow: Boolean) -> Unit,
    onCheckAppNewUpdate: () -> Unit,
    handleBottomSheetState: (bottomSheetState: HandleBottomSheetState) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is the route string of the entry's route definition. It is compared for literal
    // equality with "/" and the path constants in the when below.
    val pathName = backStackEntry.route.route

    // Create ViewModels using koinViewModel()
    // koinViewModel() uses Koin + lifecycle, persists across recompositions
    val viewModel = koinViewModel<MainViewModel>()
    
    // Create navigation service using koinViewModel() (Android, iOS)
    val navigationService = when (getPlatformName()) {
        // Android and iOS use the Koin-provided instance, which is tied to the lifecycle. The else
        // branch does the same for any platform name not listed.
        PlatformConfiguration.AndroidPlatformName,
        PlatformConfiguration.IOsPlatformName -> {
            // Android, iOS: Use NavigationService with Koin DI
            koinViewModel<NavigationService>()
        }
        PlatformConfiguration.WebPlatformName -> {
            // Web: Create NavigationService with the navigator
            remember(navigator) {
                // Because remember is keyed on navigator, a new service is built only when a
                // different Navigator instance arrives. Otherwise the same service is kept across
                // recompositions.
                NavigationService(navigator)
            }
        }
        else -> koinViewModel<NavigationService>()
    }
    
    val themeSettingsViewModel = koinViewModel<ThemeSettingsViewModel>()

    // This runs during composition on every pass, so the service always holds the route being
    // shown right now.
    navigationService.pathName = pathName

    // When globalMapViewModel is initialized this holds searchViewModel; otherwise it is null,
    // which tells the dispose block below to skip clearing.
    val mapviewModelSearchViewModel = if (globalMapViewModel.isInitialized) {
        searchViewModel
    } else {
        null
    }
    // With the Unit key, the effect starts once when MainView enters composition and is never
    // restarted. onDispose therefore checks the value captured on the first composition: search is
    // cleared on exit only if the map model was already initialized then.
    DisposableEffect(Unit) {
        onDispose {
            if (mapviewModelSearchViewModel != null) {
                viewModel.clearSearch()
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize(),
    ) {
        // Routes are matched by exact string equality, so a route with a trailing segment or a
        // query in its pattern would fall through.
        when (pathName) {
            "/" -> {
                // This call sits in the composition body, not in an effect, so it runs again on
                // every recomposition of this branch.
                onDefaultBack()
                MainViewTheListScreen(
                    onNavigate = { it: NavigationEvent.NavigateTo ->
                        onNavigateWithCheck(
                            it,
                            object : OnDialogListener {
                                // Only requestCodeForSignIn is acted on: the dialog's data is
                                // passed back through onBackWithResult. Other codes do nothing,
                                // and so do the negative and dismiss callbacks.
                                override fun onPositive(requestCode: String?, data: Any?) {
                                    when (requestCode) {
                                        /**
                                         * on login click, direct to login screen
                                         */
                                        requestCodeForSignIn -> {
                                            onBackWithResult(data)
                                        }

                                        else -> {
                                        }
                                    }
                                }

                                override fun onNegative(requestCode: String?, data: Any?) {
                                }

                                override fun onDismiss(requestCode: String?, data: Any?) {
                                }
                            }
                        )
                    },
                    changeDarkThemeMode = changeDarkThemeMode,
                    changeFullScreenMode = changeFullScreenMode,
                    onSwitchLanguage = onSwitchLanguage,
                )
            }

            setdomainIdPathName -> {
                onDefaultBack()
                val queryString = backStackEntry.queryString
                // This takes the first value of the domainItemId query parameter. For example,
                // "?domainItemId=42" gives "42". A missing query string or a missing key gives
                // null, which orEmpty turns into "".
                val domainIdValue = queryString?.get("domainItemId")?.firstOrNull()
                val argDomainId = domainIdValue.orEmpty()
                
                // onSure reads the same captured queryString again and returns the id as a plain
                // String through onBackWithResult. It returns "" when the id is absent, the same
                // as argDomainId.
                SettingsScreen(
                    modifier = Modifier.fillMaxSize(),
                    argDomainId = argDomainId,
                    onDefaultBack = {
                        onDefaultBack()
                    },
                    onSure = {
                        // Get domainId from backStackEntry query parameters
                        val domainIdValue = queryString?.get("domainItemId")?.firstOrNull()
                        onBackWithResult(domainIdValue.orEmpty())
                    },
                )
            }
            moreActionsPathName -> {
                onDefaultBack()
                // Many of the flags and values passed here come from shared state, and most
                // callbacks only forward to the outer handlers. Mode and theme changes update both
                // the bottom-sheet handler and ThemeSettingsViewModel. The language click toggles
                // the picker, stores the current code in tmpLanguageCode, and calls
                // onSwitchLanguage("", false). Selecting a language then applies the stored code
                // with isChangeNow true.
                MoreActionsScreen(
                    modifier = Modifier.fillMaxSize(),
                    onAddNew = {
                        // For Web, use navigator directly since NavigationService might not be fully initialized
                        val isWeb = getPlatformName() == PlatformConfiguration.WebPlatformName
                        if (isWeb) {
                            //TODO::with params ?
                            navigator.navigate(addChildPathName)
                        } else {
                            // On non-Web platforms the add-child target gets null, just as the Web
                            // branch navigates to addChildPathName with no parameters.
                            navigationService.onToAddChild(null)
                        }
                    },
                    showAddNew = configProperty.get().showAddLocation,
                    showAddNewTag = configProperty.get().showAddLocation,// demo
                    loadingState = uiState.loadingState,
                    isLoading = uiState.isLoading,
                    showCustomSheetContent = showCustomSheetContent.value,
                    showLanguagePicker = showLanguagePicker.value,
                    showCopyright = showCopyright.value,
                    modeState = uiState.modeState,
                    themeState = uiState.themeState,
                    languageForForm = languageForForm,
                    languageCode = uiState.languageCode,
                    onSetBottomSheetPage = { it ->
                        onBackWithResult(it)
                    },
                    onShowLanguagePicker = showLanguagePicker.value,
                    onShowLanguagePickerChange = { showLanguagePicker.value = it },
                    onShowCopyright = showCopyright.value,
                    onShowCopyrightChange = { showCopyright.value = it },
                    setChangeMode = {
                        logger.d { "setChangeMode: $it" }
                        handleBottomSheetState(it)
                        themeSettingsViewModel.setModeState(it)
                    },
                    setChangeTheme = {
                        pLogger.d { "###>setChangeTheme: $it" }
                        handleBottomSheetState(it)
                        themeSettingsViewModel.setThemeState(it)
                    },
                    onLanguageClick = {
                        showLanguagePicker.value = !showLanguagePicker.value
                        tmpLanguageCode.value = uiState.languageCode
                        onSwitchLanguage("", false)
                    },
                    onLanguageSelected = {
                        onSwitchLanguage(tmpLanguageCode.value, true)
                    },
                    onFeedbackAndSuggestions = {
                        // For Web, use navigator directly since NavigationService might not be fully initialized
                        val isWeb = getPlatformName() == PlatformConfiguration.WebPlatformName
                        if (isWeb) {
                            // On Web the route string comes from wrapping the graph's routeName in
                            // a NavigateTo event and taking its route. Other platforms pass the
                            // graph class to the service instead.
                            navigator.navigate(NavigationEvent.NavigateTo(feedbackAndSuggestionsGraph.routeName).route)
                        } else {
                            navigationService.onToFeedbackAndSuggestions(feedbackAndSuggestionsGraphClass)
                        }
                    },
                    onCopyrightClick = {
                        // For Web, use navigator directly since NavigationService might not be fully initialized
                        val isWeb = getPlatformName() == PlatformConfiguration.WebPlatformName
                        if (isWeb) {
                            navigator.navigate(NavigationEvent.NavigateTo(copyrightGraph.routeName).route)
                        } else {
                            navigationService.onToCopyright(copyrightGraphClass)
                        }
                    },
                    onSignInAndOut = {
                        if (isLoggedIn) {
                            // When the user is logged in, the button logs out on every platform.
                            // The login navigation below is reached only when isLoggedIn is false.
                            viewModel.logOut()
                        } else {
                            // For Web, use navigator directly since NavigationService might not be fully initialized
                            val isWeb = getPlatformName() == PlatformConfiguration.WebPlatformName
                            if (isWeb) {
                                // On Web the login route string comes from UtilLogKtorKMP; other
                                // platforms ask the service to go to login.
                                navigator.navigate(UtilLogKtorKMP.getLoginRoute())
                            } else {
                                navigationService.onToLogin()
                            }
                        }
                    },
                    isLoggedIn = isLoggedIn,
                    isBottomSheetOpen = showModeAndThemeSheet
                )
            }
            
            // Map screen
            mapViewPathName -> {
                // The map branch also resets back handling before composing. It passes its
                // navigation callbacks and navigator through unchanged to MainViewMapContent.
                onDefaultBack()
                MainViewMapContent(
                    backStackEntry = backStackEntry,
                    navigator = navigator,
                    onDefaultBack = onDefaultBack,
                    onBackWithResult = onBackWithResult,
                )
            }
        }

        //  TODO  bottom nav
        if (
            configProperty.nav.get().showBottomNavigation && pathName.isNotEmpty() &&
            checkNavRoutes.contains(pathName)
        ) {
            // The bar appears only when three things hold: bottom navigation is enabled in config,
            // pathName is non-empty, and checkNavRoutes contains it. Its navigation passes a null
            // dialog listener, so no sign-in result handling happens from the bar.
            MainFloatingBar(
                selectedRoute = pathName,
                onNavigate = {
                    onNavigateWithCheck(it,null)
                },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }


}

/**
 * Turns the map route's query parameters into arguments for a MapViewModel and for
 * StandAloneAddChildMapScreen. Missing parameters become null, or "" in the case of the title.
 */
@Composable
private fun MainViewMapContent(
    backStackEntry: BackStackEntry,
    navigator: Navigator,
    onDefaultBack: () -> Unit,
    onBackWithResult: (result: Any?) -> Unit,
) {
    // An absent domainItemId gives null, while a present value such as "15" is parsed to 15L.
    // Non-numeric text is not checked before toLong.
    val domainItemId: Long? = backStackEntry.query<String>("domainItemId")?.toLong()
    val domainItemTypeId: String? = backStackEntry.query<String>("domainItemTypeId")
    // Get attributeId from query string
    val attributeId: String? = backStackEntry.query<String>("attributeId")
    // Get title from query string
    val title: String = backStackEntry.query<String>("Map View") ?: ""
    
    // Create MapViewModel with domainItemId parameter
    val viewModel = koinViewModel<MapViewModel> {
        // Koin receives domainItemId and null, in that order, as the parameters for MapViewModel's
        // definition. The same domainItemId is also passed to the screen directly.
        parametersOf(domainItemId, null)
    }
    
    // StandAloneAddChildMapScreen with bottom sheet support
    StandAloneAddChildMapScreen.Content(
        viewModel = viewModel,
        domainItemId = domainItemId,
        domainItemTypeId = domainItemTypeId,
        title = title,
        showTopAppBar = true,
        bottomSheetContent = { },
        onDefaultBack = onDefaultBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
        attributeId = attributeId
    )
    
}

/**
 * UI State for the whole application
 */
data class MainViewUiState(
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = true,
    val themeState: String = "",
    val modeState: String = "",
    val languageCode: String = "",
    val showCrashAlertDialog: Boolean = true,
    val loadingState: Float = 0.15F,
    val currentInitializationStep: Int = 0,
)

/**
 * Get platform-specific coordinates (returns JVector2 for general use)
 */
expect fun getPlatformCoordinates(): JVector2

/**
 * Initialize platform-specific features (MapLibre for iOS, MapCompose for Android, etc.)
 * @param markersViewModel The MapView ViewModel to connect to MapCompose (Android only)
 * @param appPreferences AppPreferencesManager for accessing app preferences
 * @param loggerFactory Logger factory for creating loggers
 * @param coroutineScope Coroutine scope for async operations
 */
expect fun initPlatform(
    markersViewModel: MapView2ViewModel? = null,
    appPreferences: AppPreferencesManager? = null,
    loggerFactory: KMLoggerFactory? = null,
    coroutineScope: CoroutineScope? = null
)

/**
 * Switch MapComposable page dynamically (Android only)
 * @param pageIndex Page index: 0 = Home, 1 = Sites, etc.
 */
expect fun switchMapPage(pageIndex: Int)

/**
 * Switch MapComposable page with search for specific domain type (Android only)
 * @param pageIndex Page index: 0 = Home, 1 = Sites, etc.
 * @param domainTypeId Domain type ID to search for
 * @param domainTypeName Domain type name/label
 */
expect fun switchMapPageWithSearch(pageIndex: Int, domainTypeId: Long, domainTypeName: String)

/**
 * Device information
 */
data class DeviceInfo(
    val platform: String,
    val osVersion: String,
    val appVersion: String,
    val isTablet: Boolean,
)
