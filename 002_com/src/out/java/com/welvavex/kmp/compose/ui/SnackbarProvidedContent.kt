/*
 * Middle layer between KeyboardProvidedContent and PreComposeAppContent. It makes the snackbar
 * delegate reachable through LocalSnackbarProvider for every composable below, then builds and
 * invokes PreComposeAppContent with the remaining dependencies.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope

/**
 * snackbarDelegate is used twice: once as the provided local value and once passed on explicitly
 * to PreComposeAppContent.
 */
class SnackbarProvidedContent(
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
        // The provider wraps the child before the child is built, so any composable inside
        // PreComposeAppContent reads the same delegate through LocalSnackbarProvider without
        // needing it as a parameter.
        CompositionLocalProvider(
            LocalSnackbarProvider provides snackbarDelegate,
        ) {
            PreComposeAppContent(
                coroutineScope = coroutineScope,
                syncManager = syncManager,
                syncState = syncState,
                snackbarDelegate = snackbarDelegate,
                scaffoldState = scaffoldState,
                controller = controller,
                analytics = analytics,
                showAuthenticationDialog = showAuthenticationDialog,
                settingsManager = settingsManager,
            )()
        }
    }
}
