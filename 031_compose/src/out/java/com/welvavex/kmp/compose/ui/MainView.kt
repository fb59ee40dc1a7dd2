/*
 * Builds the app's root UI and two helpers for auto-sync and location tracking. MainView resolves
 * analytics from Koin and the window size class, then renders MainViewContent inside ModusTheme.
 * cancelAutoSyncIfNotWhitelisted checks the current route against whitelistedScreens and, off the
 * main thread, cancels a sync that is in progress. EnableLocationTracking binds the location
 * tracker, ties tracking to the current lifecycle owner, and shows TMMComposable only while a
 * settings flow reports true.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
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
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner
import org.koin.compose.getKoin

/**
 * Consumers with no provider above them read true here.
 */
public var OnScreenKeyboardEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }
public val isUseMetricValue: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
/**
 * Reading this without a provider throws, so a SnackbarDelegate must be provided higher in the
 * tree.
 */
private val LocalSnackbarProvider: ProvidableCompositionLocal<SnackbarDelegate> = compositionLocalOf {
    error("No SnackbarDelegate provided!")
}

// Routes on which a running auto-sync is not cancelled
val whitelistedScreens: List<String> = listOf(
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
 * Root composable: resolves analytics and the window size class, then renders the themed content.
 */
@Composable
public fun MainView() {
    // Resolved from the Koin root scope, so the same instance is used whatever scope the caller is
    // in.
    val analytics: AnalyticsInterface = getKoin().scopeRegistry.rootScope.get()
    val windowSizeClass = calculateWindowSizeClass()
    ModusTheme {
        MainViewContent(analytics, windowSizeClass)
    }
}

private fun cancelAutoSyncIfNotWhitelisted(
    coroutineScope: CoroutineScope,
    syncStatus: SyncStatus,
    currentScreenRoute: String?,
    syncManager: SyncInterface
) {
    // Logged-out users and a null route both return before any coroutine is launched.
    if (!GlobalState.isLoggedIn()) return
    currentScreenRoute ?: return

    // Run the cancellation logic on a background thread
    coroutineScope.launch(Dispatchers.Default) {
        // One match among the patterns is enough to keep the sync running.
        val isWhitelisted = whitelistedScreens.any { it.matchesRouteIgnoringQuery(currentScreenRoute) }

        // syncStatus is the value passed in at call time, so the check uses that snapshot rather
        // than a fresh status.
        if (!isWhitelisted && syncStatus == SyncStatus.INPROGRESS) {
            info("SYNC: MainView - currentScreen $currentScreenRoute is not whitelisted so, cancelAutoSync is triggered");
            syncManager.cancelSync()
        }
    }
}

@Composable
private fun EnableLocationTracking(
    locationViewModel: LocationViewModel,
    tmmClient: TMMClient,
    settingsManager: SettingsManagerInterface,
) {
    BindLocationTrackerEffect(locationViewModel.bindable)

    val lifecycleOwner = LocalLifecycleOwner.current

    // The block's last expression must be the DisposableEffectResult from enableLocationTracking,
    // whose cleanup runs when the owner changes or this leaves composition.
    DisposableEffect(lifecycleOwner) {
        enableLocationTracking(locationViewModel, lifecycleOwner)
    }

    // Starts false, so TMMComposable stays absent until the setting first emits true.
    val tmmEnabled = remember { mutableStateOf(false) }
    // Follow the "use Welvavex Mobile Manager" setting
    LaunchedEffect(Unit) {
        // Runs once per entry into composition and is cancelled on exit; distinctUntilChanged
        // drops repeated equal values.
        settingsManager.getUseWelvavexMobileManager()
            .distinctUntilChanged()
            .collect { enabled -> tmmEnabled.value = enabled }
    }

    // Reading the state here triggers recomposition, so toggling the setting adds or removes
    // TMMComposable.
    if (tmmEnabled.value) {
        TMMComposable("00000000-0000-0000-0000-000000000000")
    }
}
