/*
 * Builds the main screen: it provides the keyboard flag and snackbar delegate to everything below
 * it, then hosts navigation, the authentication dialog and location tracking inside them. The
 * navigator is created once, started by a one-time effect and watched by a sync observer. The same
 * navigator is shared by the route graph and the dialog's logout action. Every navigation request
 * is passed through the auto-sync check before routes see it. The showAuthenticationDialog state
 * is shared by three places: the watcher effect, the dialog's visibility check and the dialog's
 * dismiss and result handlers.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.rememberNavigator
import org.koin.compose.getKoin

// Part of the MainView top-level declarations: the composition locals used by the main
// screen, and the composable tree that provides them and hosts navigation, the
// authentication dialog and location tracking.
/**
 * Shared Composition Local to provide info whether
 * Keyboard is enabled on screen or not.
 */
var OnScreenKeyboardEnabled = staticCompositionLocalOf { true }
/**
 * With no default delegate, any read of this local outside a provider throws with this message at
 * runtime.
 */
internal val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> {
    error("No SnackbarDelegate provided!")
}

@Composable
private fun MainViewContent(
    onScreenKeyboardEnabled: State<Boolean>,
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    windowSizeClass: WindowSizeClass,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
        // Reading onScreenKeyboardEnabled.value here subscribes this composable to the State.
        // Because the local is static, each change recomposes the whole subtree rather than only
        // its readers.
        CompositionLocalProvider(
            OnScreenKeyboardEnabled provides onScreenKeyboardEnabled.value,
        ) {
            CompositionLocalProvider(LocalSnackbarProvider provides snackbarDelegate) {
                val navigator = rememberNavigator()
                val locationViewModel: LocationViewModel = koinViewModel()

                // Keyed on Unit, so it runs once on entering composition and is not restarted by
                // recomposition.
                LaunchedEffect(Unit) {
                    initializeNavigation(navigator)
                }

                // Cancelled and relaunched whenever the navigator, scope or sync manager instance
                // changes.
                LaunchedEffect(navigator, coroutineScope, syncManager) {
                    observeSyncChanges(navigator, coroutineScope, syncManager)
                }

                // Keying on syncState rebuilds the lambda whenever the state changes, so each
                // check sees the current value instead of a captured stale one. Between changes
                // the lambda keeps its identity, which keeps the builder remembered below valid.
                val onNavigate: (route: String) -> Unit =
                    remember(coroutineScope, syncState, syncManager) {
                        { route: String ->
                            checkAutoSyncOnNavigate(
                                coroutineScope,
                                syncState,
                                syncManager,
                                route
                            )
                        }
                    }

                // Called directly in the composition body, so it runs again on every recomposition
                // of this block.
                showPromptOnPermissionDenial(
                    locationViewModel,
                    snackbarDelegate,
                    coroutineScope,
                    scaffoldState,
                    controller
                )

                // Routes start at "/login". The builder is remembered with the same inputs it
                // captures, so the route graph is rebuilt only when one of them changes.
                NavHost(
                    navigator = navigator,
                    initialRoute = "/login",
                    builder = remember<RouteBuilder.() -> Unit>(navigator, analytics, onNavigate, windowSizeClass, snackbarDelegate) {
                        { buildNavRoutes(navigator, analytics, onNavigate, windowSizeClass, snackbarDelegate, this) }
                    }
                )

                if (showAuthenticationDialog.value) {
                    // Back press and outside clicks are disabled, so the dialog normally closes
                    // only through its own button result.
                    Dialog(
                        onDismissRequest = { showAuthenticationDialog.value = false },
                        properties = DialogProperties(
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false
                        )
                    ) {
                        val state = DialogState(
                            type = DialogType.TEXT_INFO_CONTENT,
                            title = text(SharedRes.strings.failed_to_refresh_token_title),
                            descriptionOne = text(SharedRes.strings.failed_to_refresh_token_message),
                            positiveBtnText = text(SharedRes.strings.logout),
                        )

                        // POSITIVE logs out through navigation. Any other action, including null,
                        // only hides the dialog.
                        val onDialogResult: (DialogState) -> Unit = remember(navigator, coroutineScope) {
                            { state: DialogState ->
                                when (state.performedAction) {
                                    DialogAction.POSITIVE -> {
                                        // PopUpTo.First() clears the back stack down to its first
                                        // entry, and launchSingleTop avoids stacking a second
                                        // login screen on top.
                                        navigator.navigate(
                                            route = "/login",
                                            options = NavOptions(
                                                launchSingleTop = true,
                                                popUpTo = PopUpTo.First()
                                            )
                                        )
                                        // The dialog is cleared in a coroutine after navigation is
                                        // requested, so it is not removed within this callback.
                                        coroutineScope.launch { clearAuthenticationDialog(showAuthenticationDialog) }
                                    }
                                    else -> showAuthenticationDialog.value = false
                                }
                            }
                        }
                        DialogComposable(state, onDialogResult = onDialogResult)
                    }
                }

                // Resolved from Koin's root scope on each recomposition rather than remembered.
                val tmmClient = getKoin().scopeRegistry.rootScope.get<TMMClient>()
                enableLocationTracking(locationViewModel, tmmClient, settingsManager)
                // Started once, and given the same MutableState that the dialog reads and clears.
                LaunchedEffect(Unit) {
                    watchAuthenticationDialog(showAuthenticationDialog)
                }
            }
        }
}
