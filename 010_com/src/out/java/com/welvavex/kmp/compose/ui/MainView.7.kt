/*
 * Hosts the app's navigation graph: it picks the first screen from the injected configuration,
 * builds a remembered navigator, and maps each route string to a screen's Content. A few shared
 * lambdas wrap the navigator as plain push, single-top push, pop-up-to push and back, and the
 * screens receive these as their navigation callbacks. Most scenes that navigate onward first call
 * checkAutoSyncOnNavigate, which asks the auto-sync view model to check the target module when
 * auto sync is enabled. A single certificate file picker is shared by the two set-up scenes, and
 * most scenes log an analytics screen view.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.screens.LoginScreen
import com.welvavex.kmp.compose.ui.screens.ModusBadgesScreen
import com.welvavex.kmp.compose.ui.screens.ModusButtonsScreen
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.compose.ui.screens.SignatureCaptureScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewAssetsScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewCodedValueScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewDateScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewDoubleScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewGeometryScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

@Composable
fun MainView(
    autoSyncViewModel: AutoSyncViewModel = koinViewModel(),
    analytics: AnalyticsInterface = koinInject(),
    platformUrlOpener: PlatformUrlOpener = koinInject(),
    resourceString: ResourceString = koinInject()
) {
    // Read on every composition to choose the start route, to gate the auto-sync check, and for
    // the verbose log below.
    val configuration = koinInject<AppConfiguration>()
    // Both set-up scenes launch this one picker, so a file URI chosen from either screen goes to
    // the view model's selectCertificateFile.
    val filePicker = rememberFilePicker { uri: String ->
        autoSyncViewModel.selectCertificateFile(uri)
    }
    Napier.v { "disableAuthentication= ${configuration.disableAuthentication}" }

    // With authentication disabled, the graph starts at home and never shows login first;
    // otherwise login is the initial route.
    val startDestination =
        if (configuration.disableAuthentication) "/home" else "/login"

    // Remembered so the same back stack survives recomposition; every navigation lambda below
    // closes over this instance.
    val navigator = rememberNavigator()

    val defaultOnNavigate: (String) -> Unit = { route ->
        navigator.navigate(route = route)
    }

    // Single-top avoids stacking a second copy of a route that is already on top; login uses this
    // for "/home".
    val defaultOnNavigateLaunchSingleTop: (String) -> Unit = { route ->
        navigator.navigate(route, NavOptions(launchSingleTop = true))
    }

    // Removes the route's existing entry and everything above it, then pushes it again. For
    // "/login" after clearing data, this leaves a fresh login entry instead of an older login
    // still being reachable with back.
    val defaultOnNavigatePopUpTo: (String) -> Unit = { route ->
        navigator.navigate(
            route = route,
            navOptions = NavOptions(
                popUpTo = PopUpTo(id = route, isInclusive = true),
                launchSingleTop = true
            )
        )
    }

    val defaultOnBack: () -> Unit = {
        navigator.goBack()
    }

    // The module name comes from stripping every slash: "/home" becomes "home". Modules.valueOf
    // needs an enum constant with exactly that name and throws IllegalArgumentException otherwise.
    // Because screens call this before navigating, the check runs for the target route rather than
    // the current one.
    val checkAutoSyncOnNavigate: (String) -> Unit = { route ->
        if (configuration.isAutoSyncEnabled) {
            autoSyncViewModel.checkAutoSync(Modules.valueOf(route.replace("/", "")))
        }
    }

    ModusTheme(typography = AppTypography) {
        NavHost(
            navigator = navigator,
            initialRoute = startDestination
        ) {
            // Screen views are logged in an effect keyed on the back stack entry, so once per
            // entry rather than on every composition of the scene.
            scene(route = "/terms") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Terms, mapOf()) }
                // Consent is stored through the shared optor SDK service before leaving. Login is
                // then opened with the back stack cleared, so back from login cannot return to the
                // terms screen.
                TermsScreen.Content(
                    onPrivacyPolicyClick = { privacyPolicyUrl ->
                        platformUrlOpener.openUrl(url = privacyPolicyUrl)
                    },
                    onPrivacyLinkClick = { privacyPolicyUrl, variationId ->
                        platformUrlOpener.openPrivacyTermsLink(
                            url = privacyPolicyUrl,
                            variationId = variationId
                        )
                    },
                    onConsentSubmit = { variationId, consentGranted ->
                        autoSyncViewModel.optorSdkService.setOptions(variationId, consentGranted)
                        navigator.navigate(
                            route = "/login", NavOptions(
                                launchSingleTop = true, clearBackStack = true
                            )
                        )
                    },
                    onBackClick = { navigator.goBack() },
                    colorScheme = ModusTheme.colorScheme,
                    viewModel = koinViewModel(),
                    modifier = Modifier,
                    optorSdkService = autoSyncViewModel.optorSdkService
                )
            }

            scene(route = "/login") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Login, mapOf()) }
                // "/home" goes single-top and every other route, module detail included, is a
                // plain push. The auto-sync check runs before either.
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

            scene(route = "/home") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Home, mapOf()) }
                HomeScreen.Content(
                    modifier = Modifier,
                    onNavigate = {
                        checkAutoSyncOnNavigate(it)
                        defaultOnNavigate(it)
                    }
                )
            }

            // If the entry has no route arguments, the scene renders nothing. String.toBoolean
            // accepts only "true", in any case, so "TRUE" gives true, while "yes" or a missing
            // argument gives false.
            scene(route = "/module_detail/{isSingleApp}") { backStackEntry ->
                backStackEntry.routeArgs?.let { args ->

                    val isSingleApp = args["isSingleApp"]?.toBoolean() ?: false
                    // Keyed on the entry only; isSingleApp is fixed for a given entry, so the
                    // logged property matches what the screen shows.
                    LaunchedEffect(backStackEntry) {
                        analytics.screenView(
                            screenName = ScreenName.ModuleDetail,
                            screenProperties = mapOf("isSingleApp" to isSingleApp.toString())
                        )
                    }
                    ModuleDetailScreen.Content(
                        modifier = Modifier,
                        isSingleApp = isSingleApp,
                        onBack = { defaultOnBack() },
                        onNavigate = {
                            checkAutoSyncOnNavigate(it)
                            defaultOnNavigate(it)
                        }
                    )
                }
            }

            scene(route = "/account") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Account, mapOf()) }
                // Navigation from this screen goes through navigateFromRoute instead of the
                // auto-sync wrapper used by the home and module-detail scenes.
                AccountScreen.Content(
                    modifier = Modifier,
                    onBack = { defaultOnBack() },
                    onNavigate = ::navigateFromRoute
                )
            }

            scene(route = "/set_ups") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.SetUps, mapOf()) }
                // The set-up screen can both navigate onward, with the auto-sync check, and open
                // the shared certificate picker.
                ModusSetUpScreen.Content(
                    modifier = Modifier,
                    onBack = { defaultOnBack() },
                    onNavigate = {
                        checkAutoSyncOnNavigate(it)
                        defaultOnNavigate(it)
                    },
                    onFilePicker = { filePicker.launch("cer") })
            }

            scene(route = "/set_ups/mutual_tls") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.MutualTls, mapOf()) }
                // Offers no forward navigation, only back and the same certificate picker as the
                // set-up screen.
                ModusMutualTLSScreen.Content(
                    modifier = Modifier,
                    onBack = { defaultOnBack() },
                    onFilePicker = { filePicker.launch("cer") }
                )
            }

            scene(route = "/modus_design_system") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.ModusDesignSystem, mapOf()) }
                ModusDesignSystemScreen.Content(
                    modifier = Modifier,
                    onBack = { defaultOnBack() },
                    onNavigate = ::navigateFromRoute
                )
            }

            // This scene and the badges, signature capture and type view scenes below log no
            // analytics screen view and only receive the shared back action.
            scene(route = "/modus_buttons") { backStackEntry ->
                ModusButtonsScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/modus_badges") { backStackEntry ->
                ModusBadgesScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/settings") { backStackEntry ->
                LaunchedEffect(backStackEntry) { analytics.screenView(ScreenName.Settings, mapOf()) }
                // After clearing data the user lands on a fresh login via pop-up-to. After a sync,
                // home is pushed plainly, without the auto-sync check that onNavigateToScreen
                // performs.
                SettingsScreen.Content(
                    onBack = defaultOnBack,
                    onClearDataSuccess = { defaultOnNavigatePopUpTo("/login") },
                    onNavigateToHomeAfterSync = { defaultOnNavigate("/home") },
                    onNavigateToScreen = {
                        checkAutoSyncOnNavigate(it)
                        defaultOnNavigate(it)
                    }
                )
            }

            scene(route = "/signature_capture") { backStackEntry ->
                SignatureCaptureScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/type_view_assets") { backStackEntry ->
                TypeViewAssetsScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/type_view_coded_value") { backStackEntry ->
                TypeViewCodedValueScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/type_view_date") { backStackEntry ->
                TypeViewDateScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/type_view_double") { backStackEntry ->
                TypeViewDoubleScreen.Content(onBack = defaultOnBack)
            }

            scene(route = "/type_view_geometry") { backStackEntry ->
                TypeViewGeometryScreen.Content(onBack = defaultOnBack)
            }


        }
    }
}
