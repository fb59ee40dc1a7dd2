/*
 * Renders the login screen's scrolling body and wires up its bottom sheet. loginContentBody
 * remembers a scroll state, reads the login colour set from the composition local and derives a
 * background alpha from scroll progress. It then hands these to loginContentBoxContent inside
 * nested full-size containers. loginSheetDismissed turns a hidden sheet into a ResetUser event,
 * and loginSheet forwards its state and callbacks to loginSheetContent.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.coroutines.CoroutineScope
import kotlin.math.min

@Composable
private fun loginContentBody(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope
) {
    // With autoScrollMaxValue at 500, a scroll of 50 gives an alpha of 50 / 500 * 5 = 0.5, and any
    // scroll of 100 or more is clamped to 1 by min.
    val scrollState = rememberScrollState()
    val loginColor = LocalLoginViewColors.current
    val roundedCanvasColor = loginColor.roundedCanvasColor
    // Reaches full opacity after scrolling a fifth of the auto-scroll range
    val plainBackgroundAlpha =
        min(1F, scrollState.value.toFloat() / uiState.value.autoScrollMaxValue * 5)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.tertiaryContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // weight(1f) makes this box take the Column's remaining height, and its constraints
            // scope is passed on below as boxWithConstraintsScope.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
                    .background(ModusTheme.colors.tertiaryContainer)
            ) {
                loginContentBoxContent(
                    onLoginEvent = onLoginEvent,
                    scrollState = scrollState,
                    roundedCanvasColor = roundedCanvasColor,
                    uiState = uiState,
                    plainBackgroundAlpha = plainBackgroundAlpha,
                    onNavigate = onNavigate,
                    scope = scope,
                    boxWithConstraintsScope = this,
                )
            }
        }
    }
}

// Resets the user once the sheet is no longer visible
@OptIn(ExperimentalMaterial3Api::class)
private fun loginSheetDismissed(
    sheetState: SheetState,
    onLoginEvent: (LoginEvent) -> Unit,
    throwable: Throwable?
) {
    // The check reads the sheet's current state, so a call made while the sheet is still visible
    // sends no event.
    if (!sheetState.isVisible) {
        onLoginEvent(LoginEvent.ResetUser)
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun loginSheet(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState,
    sheetVisible: Boolean,
) {
    loginSheetContent(
        uiState = uiState,
        onLoginEvent = onLoginEvent,
        scope = scope,
        sheetState = sheetState,
    )
}
