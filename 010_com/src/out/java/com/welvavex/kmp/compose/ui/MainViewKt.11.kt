/*
 * Builds the app's root Compose screen. MainView resolves analytics, settings and sync services
 * from Koin and keeps the snackbar host, a permissions controller and two boolean flags in
 * remembered state. It passes all of these to mainContent inside a Scaffold. The two flags reach
 * descendants through the composition locals declared here instead of as parameters. The private
 * helpers below tie location tracking to a lifecycle, apply a TMM initialization result and close
 * a dialog.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.kmp.util.info
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.location.tmmv2.TMMConfig
import com.welvavex.presenter.settings.SettingsManagerInterface
import moe.tlaster.precompose.lifecycle.LifecycleOwner
import org.koin.compose.getKoin

/**
 * The default of true applies only where no provider is in scope; MainView provides its own value,
 * which starts as false.
 */
var OnScreenKeyboardEnabled = staticCompositionLocalOf { true }

/**
 * Descendants outside MainView's provider read false.
 */
val isUseMetricValue = staticCompositionLocalOf { false }

@Composable
fun MainView() {

    val analytics = getKoin().get<AnalyticsInterface>()

    Surface {

        val snackbarHostState = remember { SnackbarHostState() }

        val coroutineScope = rememberCoroutineScope()
        // The delegate is recreated on every recomposition of this block, but it always wraps the
        // same remembered host state and scope.
        val snackbarDelegate =
            SnackbarDelegate(snackbarHostState = snackbarHostState, scope = coroutineScope)
        val scaffoldState = rememberScaffoldState()

        val factory = rememberPermissionsControllerFactory()
        // Keyed on the factory, so a new controller is created only when the factory instance
        // changes.
        val controller = remember(factory) {
            factory.createPermissionsController()
        }

        // These lookups run again on each recomposition; whether they return the same instance
        // depends on the Koin definitions.
        val settingsManager = getKoin().get<SettingsManagerInterface>()
        val syncState = getKoin().get<SyncState>()
        val syncManager = getKoin().get<SyncInterface>()
        // Starts as false, so descendants read false until the effect changes it, even though the
        // local's own default is true.
        val onScreenKeyboardEnabled = remember { mutableStateOf(false) }
        val isUseMetric = remember { mutableStateOf(false) }
        // The Unit key starts the effect once when MainView enters composition and cancels it when
        // MainView leaves.
        LaunchedEffect(Unit) {
            settingsKeyboardEffect(settingsManager, onScreenKeyboardEnabled)
        }
        LaunchedEffect(Unit) {
            settingsMetricEffect(settingsManager, isUseMetric)
        }

        val showAuthenticationDialog = remember { mutableStateOf(false) }

        Scaffold(
            snackbarHost = {
                snackbarContent(snackbarDelegate, snackbarHostState)
            },
            content = {
                CompositionLocalProvider(isUseMetricValue provides isUseMetric.value) {
                    // Reading both .value fields here makes the content recompose whenever either
                    // flag changes.
                    CompositionLocalProvider(
                        OnScreenKeyboardEnabled provides onScreenKeyboardEnabled.value
                    ) {
                        mainContent(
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

// Turns location tracking on and observes the lifecycle until the effect leaves composition.
private fun DisposableEffectScope.locationTrackingEffect(
    locationViewModel: LocationViewModel,
    lifecycleOwner: LifecycleOwner
): DisposableEffectResult {
    locationViewModel.raiseEvent(
        LocationEvent.EnableLocationTrackingEvent(
            true
        )
    )
    lifecycleOwner.lifecycle.addObserver(locationViewModel)
    // Cleanup mirrors setup in the same order: tracking is disabled first, then the observer is
    // removed.
    return onDispose {
        locationViewModel.raiseEvent(
            LocationEvent.EnableLocationTrackingEvent(
                false
            )
        )
        lifecycleOwner.lifecycle.removeObserver(locationViewModel)
        // Only the view model is detached; other observers on the lifecycle stay registered.
    }
}

private fun onTmmInitResult(tmmClient: TMMClient, result: DataResult<*>) {
    info("TMM: Initialization Result: ${result.data}")
    // The cast throws if data is null or is not a TMMConfig, so the config is set only on a
    // successful result.
    tmmClient.setConfig(result.data as TMMConfig)
}

private fun dismissMoreInfoDialog(
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    it: String
) {
    // Clearing the shared state makes every composable that reads it recompose without the dialog.
    showPermissionMoreInfoDialog.value = false
}
