package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.UpgradeDialog
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.CoroutineScope

@Composable
fun LoginView(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit = {},
    onNavigate: (navigableState: String) -> Unit = {},
) {

    val scaffoldState: ScaffoldState = rememberScaffoldState()
    // Tied to this composition, so work launched in it is cancelled when the login view leaves.
    val scope = rememberCoroutineScope()
    // Medium and Expanded width classes both count as tablet; only Compact uses the animated phone
    // layout.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    ShowPrompt(snackbarState = uiState.value.snackbarState, scaffoldState = scaffoldState, scope)

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showDialog by remember { mutableStateOf(sheetState.isVisible) }

    // Keep the dialog visibility in sync with the bottom sheet flag of the UI state
    LaunchedEffect(uiState.value.showBottomSheet) {
        showDialog = uiState.value.showBottomSheet
    }

    // The dialog stays shown while the flag is set. Dismiss and upgrade only send events, so the
    // flag must be cleared in the UI state to hide it.
    var showAppUpgradeDialog = uiState.value.showAppUpgradeDialog
    if (showAppUpgradeDialog) {
        val appUpdateInfo = uiState.value.dialogArgs
        val onDismiss = { onLoginEvent(LoginEvent.OnDismissUpgrade) }
        val onPositiveAction = { onLoginEvent(LoginEvent.OnUpgrade) }
        UpgradeDialog(
            appUpdateInfo,
            onDismiss,
            onPositiveAction,
        )
    }

    Scaffold(scaffoldState = scaffoldState, snackbarHost = {
        SnackbarHost(scaffoldState.snackbarHostState) { data ->
            Snackbar(snackbarData = data, modifier = Modifier.padding(10.dp))
        }
    }) {
        // Only the tablet layout receives the scaffold padding and the dialog flag.
        if (isTablet) {
            TabletLoginView(uiState, onLoginEvent, onNavigate, scope, showDialog, it)
        } else {
            AnimatableContentView(
                scope = scope,
                scrollState = rememberScrollState(),
                uiStateValue = uiState.value,
                onLoginEvent = onLoginEvent
            )
        }
    }
}

@Composable
private fun AnimatableContentView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiStateValue: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {

    AnimatedContent(
        targetState = uiStateValue.loginViewContentState,
        modifier = Modifier
            .padding(horizontal = 32.dp)
            .width(311.dp),
        transitionSpec = {
            if (this.targetState == LoginViewContentState.LoginWithToken || this.targetState == LoginViewContentState.LoginForm) {
                fadeIn(animationSpec = tween(50)) togetherWith
                        fadeOut(animationSpec = tween(durationMillis = 50)) + slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 50)
                )
            } else {
                fadeIn(animationSpec = tween(50)) togetherWith
                        fadeOut(animationSpec = tween(durationMillis = 50)) + slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 50)
                )
            }
        },
        contentAlignment = Alignment.BottomCenter
    ) { targetState ->

        when (targetState) {
            LoginViewContentState.LoginMethods -> LoginMethodsView(scrollState, uiStateValue, onLoginEvent)
            LoginViewContentState.LoginByEmail -> EmailLoginView(uiStateValue, onLoginEvent)
            LoginViewContentState.LoginByPhone -> PhoneLoginView(uiStateValue, onLoginEvent)
            LoginViewContentState.LoginForm -> UserPasswordView(
                uiStateValue,
                onLoginEvent
            )
            LoginViewContentState.LoginWithToken -> TokenField(
                uiStateValue,
                onLoginEvent
            )
            LoginViewContentState.Signup -> throw IllegalStateException("Not implemented")
            LoginViewContentState.QRCode -> QRLoginView(
                uiStateValue,
                onLoginEvent
            )
            LoginViewContentState.ResetPassword -> ResetPasswordView(
                uiStateValue,
                onLoginEvent
            )
        }
    }
}
