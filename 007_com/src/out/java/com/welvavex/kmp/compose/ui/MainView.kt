/*
 * Holds the root composable of the Compose UI, the composition locals that descendants read, and
 * two helpers. MainView resolves analytics from Koin, computes the window size class, and passes
 * both to MainViewContent inside ModusTheme. cancelAutoSyncIfNotWhitelisted cancels an in-progress
 * sync when the current route matches no route in the whitelist. enableLocationTracking binds
 * location tracking to the screen lifecycle and shows the TMM composable while a setting turns it
 * on.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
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
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.location.compose.BindLocationTrackerEffect
import com.welvavex.kmp.util.info
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.location.tmmv2.TMMComposable
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import moe.tlaster.precompose.lifecycle.Lifecycle
import moe.tlaster.precompose.lifecycle.LifecycleObserver
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner
import org.koin.compose.getKoin

/**
 * Defaults to zero insets on every side when no value is provided.
 */
val ModalBottomSheetWindowInsetsHack: ProvidableCompositionLocal<WindowInsets> = staticCompositionLocalOf { WindowInsets(left = 0.dp) }
/**
 * Declared as var, so the local object itself can be reassigned; readers get true when nothing is
 * provided.
 */
var OnScreenKeyboardEnabled: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { true }

val isUseMetricValue: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/**
 * Reading this without a provider throws, so a SnackbarDelegate must be provided above any reader.
 */
val LocalSnackbarProvider =
    compositionLocalOf<SnackbarDelegate> { error("No SnackbarDelegate provided!") }

// Routes on which a running auto sync is not cancelled
private val whitelistedScreens = listOf(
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
 * Root composable: applies the Modus theme to the main content.
 */
@Composable
fun MainView() {
    val analytics = getKoin().get<AnalyticsInterface>()
    val windowSizeClass = calculateWindowSizeClass()
    ModusTheme {
        MainViewContent(analytics, windowSizeClass)
    }

}

/**
 * Returns early without launching anything unless a user is logged in and a route is known;
 * otherwise it checks the route off the main thread.
 */
private fun cancelAutoSyncIfNotWhitelisted(
    coroutineScope: CoroutineScope,
    syncStatus: SyncStatus,
    currentScreenRoute: String?,
    syncManager: SyncInterface
) {

    if (!GlobalState.loggedIn) {
        return
    }

    if (currentScreenRoute == null) {
        return
    }
    // syncStatus is the value passed in at call time, so a status change after launch does not
    // affect this check.
    coroutineScope.launch(Dispatchers.Default) {
        val isWhiteListed = getWhitelistedScreens()
            .any { route ->
                matchesRouteIgnoringQuery(
                    routePattern = route,
                    fullRouteUrl = currentScreenRoute
                )
            }
        // A sync is cancelled only when both hold: the route is outside the whitelist and the
        // status is INPROGRESS.
        if (!isWhiteListed && syncStatus == SyncStatus.INPROGRESS) {
            info("SYNC: MainView - currentScreen $currentScreenRoute is not whitelisted so, cancelAutoSync is triggered")
            syncManager.cancelSync()
        }
    }
}

/**
 * Also binds the tracker effect and subscribes to the TMM setting for as long as this stays in
 * composition.
 */
@Composable
private fun enableLocationTracking(
    locationViewModel: LocationViewModel,
    tmmClient: TMMClient,
    settingsManager: SettingsManagerInterface
) {

    locationViewModel.bindable.BindLocationTrackerEffect()

    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the owner, so a new owner removes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner) {
        val observer = object : LifecycleObserver {
            override fun onStateChanged(state: Lifecycle.State) {
                // On Active, permissions are checked before the position update; on InActive,
                // tracking is unbound; other states are ignored.
                if (state == Lifecycle.State.Active) {
                    locationViewModel.bindable.checkAndRequestPermissions()
                    locationViewModel.updateCurrentPosition()
                } else if (state == Lifecycle.State.InActive) {
                    locationViewModel.bindable.unbind()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Starts false, so TMMComposable is not shown until the setting first emits true.
    val tmmEnabled = remember { mutableStateOf(false) }
    // Runs once while in composition and is cancelled when it leaves; distinctUntilChanged skips
    // repeated equal values.
    LaunchedEffect(Unit) {
        settingsManager.getUseWelvavexMobileManager()
            .distinctUntilChanged()
            .collect {
                tmmEnabled.value = it
            }
    }

    if (tmmEnabled.value) {
        TMMComposable("<TMM_APP_ID>")
    }

}
