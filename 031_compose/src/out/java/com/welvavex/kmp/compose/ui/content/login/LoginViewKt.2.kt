/*
 * Builds the login screen from stacked layers: an arc canvas, a plain backdrop whose alpha the
 * caller controls, a scrollable column of animated images and login content, then corner buttons
 * and an optional progress dialog. Screen data comes down through uiState, and user actions go
 * back up through onLoginEvent and onNavigate. The canvas, images and content all read the same
 * scroll state, so they move together. A one-time effect reports the box size and starts the entry
 * animation.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.localLoginViewColors
import com.welvavex.kmp.compose.ui.content.ShowLoadingDialog
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LoginBoxContent(
    onLoginEvent: (LoginEvent) -> Unit,
    scrollState: ScrollState,
    canvasColor: Color,
    uiState: State<LoginUIState>,
    plainBackgroundAlpha: Float,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
    boxWithConstraints: BoxWithConstraintsScope
) {
    // Set to true once by the effect below; the canvas and images read it to start their entry
    // animation.
    val showInitialAnimation = remember { mutableStateOf(false) }
    // Starts at 0, so the animated height below grows from 0 to whichever limit the effect picks.
    val fieldWorksImageHeightState = remember { mutableStateOf(0f) }
    val fieldWorksImageHeight by animateFloatAsState(
        targetValue = fieldWorksImageHeightState.value
    )

    // Keyed on Unit, so it runs once when this enters composition; later size changes neither
    // resend the size nor pick a new height.
    LaunchedEffect(Unit) {
        onLoginEvent(LoginEvent.BackgroundImageChanged(boxWithConstraints.maxWidth, boxWithConstraints.maxHeight))
        showInitialAnimation.value = true
        // Width at least height picks the second value of FIELD_WORKS_MIN_MAX_HEIGHT, and portrait
        // picks the first; for example 800 by 400 gives the second.
        fieldWorksImageHeightState.value = if (boxWithConstraints.maxWidth >= boxWithConstraints.maxHeight) FIELD_WORKS_MIN_MAX_HEIGHT.second else FIELD_WORKS_MIN_MAX_HEIGHT.first
    }

    RectangeArcCanvas(scrollState, showInitialAnimation, canvasColor, uiState.value)
//    This box is to show transparent background color when
//    we swipe up the login view to the other side of the startup screen
    Box(
        modifier = Modifier
            .alpha(
                if (plainBackgroundAlpha.isNaN()) {
                    // A NaN alpha from the caller is treated as fully transparent.
                    0f
                } else
                    plainBackgroundAlpha
            )
            .fillMaxSize()
            .background(localLoginViewColors.current.roundedCanvasColor)
    )

    Scrollable(scrollState = scrollState) {
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag(localLoginViewTestTag.current.loginScrollView),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BackgroundAnimatableImages(
                scrollState,
                showInitialAnimation,
                fieldWorksImageHeight,
                uiState.value
            )
            AnimatableContentView(
                scope,
                scrollState,
                uiState.value,
                onLoginEvent
            )
        }
    }
    boxWithConstraints.SettingsButton(onNavigate = onNavigate)
    // Sign-in shows the change-organization button, accounts shows logout, and any other content
    // state shows neither.
    if (uiState.value.loginViewContentState == LoginViewContentState.SignInView) {
        boxWithConstraints.ChangeOrganizationButton(uiState.value.orgName, onLoginEvent)
    } else if (uiState.value.loginViewContentState == LoginViewContentState.AccountsView) {
        boxWithConstraints.LogoutButton(onLoginEvent)
    }

    if (uiState.value.showProgressDialog) {
        // A null percentComplete gives an indeterminate loading dialog whose cancel does nothing;
        // otherwise the progress dialog's cancel sends SyncCancelled.
        if (uiState.value.percentComplete == null) {
           ShowLoadingDialog(uiState.value.progressMessage) {}
        } else {
            ShowProgressDialog(
                message = uiState.value.progressMessage,
                onCancellationRequest = {
                    onLoginEvent(LoginEvent.SyncCancelled)
                },
                percentComplete = uiState.value.percentComplete
            )
        }
    }
}
