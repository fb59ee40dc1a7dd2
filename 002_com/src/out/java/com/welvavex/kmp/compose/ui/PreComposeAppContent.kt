/*
 * Wraps the app body in PreComposeApp, so everything below runs inside the environment the
 * PreCompose library sets up for its navigation. It receives every dependency from
 * SnackbarProvidedContent and forwards them all unchanged to a PreComposeAppBody, which it builds
 * and invokes inside the PreComposeApp content lambda.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.PreComposeApp

class PreComposeAppContent(
    private val coroutineScope: CoroutineScope,
    private val syncManager: SyncInterface,
    private val syncState: SyncState,
    private val snackbarDelegate: SnackbarDelegate,
    private val scaffoldState: ScaffoldState,
    private val controller: PermissionsController,
    private val analytics: AnalyticsInterface,
    private val showAuthenticationDialog: MutableState<Boolean>,
    private val settingsManager: SettingsManagerInterface,
) {
    @Composable
    operator fun invoke() {
        PreComposeApp {
            // Built inside the lambda, so a new PreComposeAppBody is created whenever that content
            // recomposes. The MutableState, scope and managers passed in are the same field
            // objects each time.
            PreComposeAppBody(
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
