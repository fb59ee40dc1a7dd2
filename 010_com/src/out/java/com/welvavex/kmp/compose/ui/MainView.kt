package com.welvavex.kmp.compose.ui

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.location.compose.BindLocationTrackerEffect
import com.welvavex.kmp.util.info
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.location.tmmv2.TMMComposable
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.navigation.transition.NavTransition
import org.koin.compose.getKoin

/**
 * The default is a zero inset. The sheet content below is given WindowInsets.safeDrawing instead.
 */
val ModalBottomSheetWindowInsetsHack: ProvidableCompositionLocal<WindowInsets> =
    staticCompositionLocalOf {
        WindowInsets(left = 0.dp)
    }
var OnScreenKeyboardEnabled = staticCompositionLocalOf<Boolean> { true }

val isUseMetricValue = staticCompositionLocalOf { false }

private val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> {
    // Reading this without a provider throws. MainView provides one SnackbarDelegate, remembered
    // across recompositions.
    error("No SnackbarDelegate provided!")
}

/**
 * Route patterns on which a running auto sync is left alone. They are matched without the query
 * part.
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

/** MainView with Navigation setup and Theme provider.*/
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MainView() {
    val analytics: AnalyticsInterface = getKoin().get()

    ModusTheme {
        Surface(color = MaterialTheme.colors.background) {
            val modalSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)

            CompositionLocalProvider(LocalSnackbarProvider provides remember {
                SnackbarDelegate()
            }) {
                val navhostController = rememberNavigator()
                ModalBottomSheetLayout(sheetState = modalSheetState, content = {
                    NavHost(
                        navigator = navhostController,
                        navTransition = NavTransition(
                            createTransition = fadeIn(animationSpec = tween(400)),
                            destroyTransition = ExitTransition.None,
                            pauseTransition = fadeOut(animationSpec = tween(400)),
                            resumeTransition = EnterTransition.None
                        ),
                        initialRoute = LoginRoute
                    ) {
                        mainview(modalSheetState)
                        authentication(
                            navHostController = navhostController,
                            analytics = analytics
                        )
                    }
                }, sheetContent = {
                    CompositionLocalProvider(ModalBottomSheetWindowInsetsHack provides WindowInsets.safeDrawing) {
                        // The sheet shows no content while no composable is active.
                        val activeComposable = LocalActiveModalBottomSheetComposable.current
                        if (activeComposable != null) activeComposable()
                    }
                })
            }
        }
    }
}

internal fun cancelAutoSyncIfNotWhitelisted(
    coroutineScope: CoroutineScope,
    syncStatus: SyncStatus,
    currentScreenRoute: String?,
    syncManager: SyncInterface
) {
    // Nothing is cancelled while logged out or before a screen route is known.
    if (!GlobalState.loggedIn) return
    // Skip if currentScreen is null
    if (currentScreenRoute == null) return

    coroutineScope.launch(Dispatchers.Default) {
        // Routes are compared with the query part ignored, so a candidate carrying query
        // parameters still matches its pattern. The scan runs on Dispatchers.Default, not the
        // caller's thread.
        val isWhitelisted = whitelistedScreens.any { whiteListed ->
            matchesRouteIgnoringQuery(
                route = whiteListed,
                candidate = currentScreenRoute
            )
        }
        // Sync is cancelled only while it is in progress and the current screen is outside the
        // whitelist. On whitelisted screens a running sync keeps going.
        if (!isWhitelisted && syncStatus == SyncStatus.INPROGRESS) {
            info("SYNC: MainView - currentScreen $currentScreenRoute is not whitelisted so, cancelAutoSync is triggered")
            syncManager.cancelSync()
        }
    }
}

@Composable
private fun enableLocationTracking(
    locationViewModel: LocationViewModel,
    tmmClient: TMMClient,
    settingsManager: SettingsManagerInterface
) {
    BindLocationTrackerEffect(locationViewModel.bindable)

    // Stop location tracking when the lifecycle owner is disposed
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. If the owner changes, the old effect is disposed and tracking
    // stops before the new one starts.
    DisposableEffect(lifecycleOwner) {
        onDispose {
            locationViewModel.stop()
        }
    }

    var tmmEnabled = remember { mutableStateOf(false) }
    // Keyed on Unit, so collection starts once and lasts for the composition. Until the first
    // value arrives, tmmEnabled stays false and TMMComposable is not composed.
    LaunchedEffect(Unit) {
        settingsManager.getUseWelvavexMobileManager().collect {
            tmmEnabled.value = it
        }
    }
    // TMMComposable is composed only while the setting is true. When it turns false, it leaves the
    // composition.
    if (tmmEnabled.value) {
        TMMComposable("00000000-0000-0000-0000-000000000000") { result ->
            when (result) {
                is DataResult.Success -> {
                    tmmClient.dispose()
                }

                is DataResult.Error -> {
                    tmmClient.dispose()
                }

                is DataResult.Loading -> {
                    tmmClient.dispose()
                }

            }
        }
    }
}
