/*
 * Top layer of a chain of wrapper classes, each adding one piece of composition context before
 * building and invoking the next layer with the same dependencies. invoke exposes the current
 * on-screen-keyboard flag through OnScreenKeyboardEnabled, then runs SnackbarProvidedContent. That
 * class provides the snackbar delegate and runs PreComposeAppContent.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.CompositionLocalProvider
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope

class KeyboardProvidedContent(
    private val onScreenKeyboardEnabled: MutableState<Boolean>,
    private val snackbarDelegate: SnackbarDelegate,
    private val coroutineScope: CoroutineScope,
    private val syncManager: SyncInterface,
    private val syncState: SyncState,
    private val scaffoldState: ScaffoldState,
    private val controller: PermissionsController,
    private val analytics: AnalyticsInterface,
    private val showAuthenticationDialog: MutableState<Boolean>,
    private val settingsManager: SettingsManagerInterface,
) {
    @Composable
    operator fun invoke() {
        // Reading onScreenKeyboardEnabled.value here subscribes this composition to the state.
        // Flipping the flag recomposes this block and provides the new Boolean to every reader
        // below.
        CompositionLocalProvider(
            OnScreenKeyboardEnabled provides onScreenKeyboardEnabled.value,
        ) {
            // A new SnackbarProvidedContent is built each time this block composes, and the
            // trailing () invokes it immediately.
            SnackbarProvidedContent(
                snackbarDelegate = snackbarDelegate,
                coroutineScope = coroutineScope,
                syncManager = syncManager,
                syncState = syncState,
                scaffoldState = scaffoldState,
                controller = controller,
                analytics = analytics,
                showAuthenticationDialog = showAuthenticationDialog,
                settingsManager = settingsManager,
            )()
        }
    }
}
