/*
 * Builds the login screen from a LoginUIState held in a Compose State. It shows a snackbar
 * whenever the snackbar state carries a message, and an upgrade dialog when the state asks for
 * one. It then lays out a Scaffold whose snackbar host comes from scaffoldContent and whose body
 * comes from sheetContent. User actions leave only through the onLoginEvent and onNavigate
 * callbacks. AnimatableContentView slides between login content states, and contentTransform picks
 * the slide direction by comparing the enum ordinals of the old and new states.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.UpgradeDialog
import com.welvavex.kmp.compose.ui.localSnackbarProvider
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginView(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    // Both values are remembered across recompositions and handed to the snackbar prompt and the
    // sheet content, so the prompt and the sheet work on the same scaffold and scope.
    val scaffoldState: ScaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()

    val windowSize = calculateWindowSizeClass()
    // A Compact window should always be a mobile.
    val isTablet = windowSize.widthSizeClass != WindowWidthSizeClass.Compact

    // Collect the current snackbar provider.
    val snackBarDelegate = localSnackbarProvider.current
    // This is called on every recomposition, but its effect restarts only when the snackbar state
    // changes by equality, so recomposing with an equal state does not show the snackbar again.
    ShowPrompt(uiState.value.snackbarState, scaffoldState, scope, snackBarDelegate, onLoginEvent)
    // Skipping the partially expanded state means the sheet moves only between hidden and fully
    // expanded.
    val sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    if (uiState.value.showAppUpgradeDialog) {
        val dialogArgs = uiState.value.dialogArgs
        // Keying on onLoginEvent keeps the same lambda instances while the callback is unchanged,
        // so UpgradeDialog is not handed new lambdas on every recomposition.
        val onDismiss = remember(onLoginEvent) { { onLoginEvent(LoginEvent.OnDismissUpgrade) } }
        val onUpgrade = remember(onLoginEvent) { { onLoginEvent(LoginEvent.OnUpgrade) } }
        UpgradeDialog(dialogArgs, onDismiss, onUpgrade)
    }

    // The padding the Scaffold computes for its body reaches sheetContent as paddingValues through
    // the content lambda's parameter.
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { scaffoldContent(scaffoldState, it) },
        content = {
            sheetContent(
                uiState = uiState,
                sheetState = sheetState,
                scope = scope,
                onLoginEvent = onLoginEvent,
                onNavigate = onNavigate,
                paddingValues = it
            )
        }
    )
}

/**
 * Animates between the login content states of [uiStateValue],
 * aligned to the bottom center of a fixed-width column.
 */
@Composable
private fun AnimatableContentView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    uiStateValue: LoginUIState,
    onLoginEvent: (LoginEvent) -> Unit
) {
    // The column is 311 dp wide and has 32 dp of horizontal padding.
    val loginViewContentState = uiStateValue.loginViewContentState
    val modifier = Modifier
        .padding(horizontal = 32.dp)
        .width(311.dp)
    // During a transition the content lambda runs for both the outgoing and the incoming state.
    // animatableContent therefore receives the state it draws, which may differ from
    // uiStateValue.loginViewContentState.
    AnimatedContent(
        targetState = loginViewContentState,
        modifier = modifier,
        transitionSpec = {
            contentTransform(this)
        },
        contentAlignment = Alignment.BottomCenter
    ) { state: LoginViewContentState ->
        animatableContent(scope, scrollState, onLoginEvent, uiStateValue, this, state)
    }
}

/**
 * Moving to a lower ordinal, say from 2 to 1, slides new content in from the left and old content
 * out to the right. Moving to a higher ordinal does the reverse. Equal ordinals also take the
 * forward branch. The entering content uses a very soft spring while the leaving content uses a
 * 700 ms tween, so the two may finish at different times.
 */
private fun contentTransform(transition: AnimatedContentTransitionScope<LoginViewContentState>): ContentTransform =
    with(transition) {
        val prevPosition = initialState.ordinal
        val currentPosition = targetState.ordinal
        if (prevPosition > currentPosition) {
            // rolling right
            (slideInHorizontally(
                animationSpec = spring(
                    stiffness = Spring.StiffnessVeryLow,
                    visibilityThreshold = IntOffset.VisibilityThreshold
                ),
                initialOffsetX = { -it.floorDiv(2) } // backward
            ) togetherWith slideOutHorizontally(animationSpec = tween(700), targetOffsetX = { it.floorDiv(2) }))
        } else {
            // rolling left
            (slideInHorizontally(
                animationSpec = spring(
                    stiffness = Spring.StiffnessVeryLow,
                    visibilityThreshold = IntOffset.VisibilityThreshold
                ),
                initialOffsetX = {
                    it.floorDiv(2)
                }
            ) togetherWith slideOutHorizontally(animationSpec = tween(700), targetOffsetX = {
                -it.floorDiv(
                    2
                )
            })) // forward
        }
    }

@Composable
private fun ShowPrompt(
    snackbarState: SnackbarState,
    scaffoldState: ScaffoldState?,
    scope: CoroutineScope,
    snackBarDelegate: SnackbarDelegate,
    onLoginEvent: (LoginEvent) -> Unit
) {
    // A new snackbar state cancels the running effect and starts another, and a null message shows
    // nothing.
    LaunchedEffect(key1 = snackbarState) {
        snackbarState.message?.let { message ->
            snackBarDelegate.showSnackbar(
                scope = scope,
                scaffoldState = scaffoldState!!,
                message = message,
                actionLabel = snackbarState.actionLabel,
                duration = snackbarState.duration,
                withDismissAction = snackbarState.withDismissAction,
                type = snackbarState.snackbarType,
                onActionPerformed = {
                    onLoginEvent(
                        snackbarState.event ?: return@showSnackbar
                    )
                }
            )
        }
    }
}
