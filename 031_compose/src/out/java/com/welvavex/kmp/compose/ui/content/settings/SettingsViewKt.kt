/*
 * Builds the settings screen as one full-size column whose top section depends on the login state
 * read from uiState. Logged-in users get the header, and everyone else gets a close button. Below
 * that, a scrollable area driven by the caller's scrollState hosts the settings content, which
 * receives the logout, switch, window-size and link-handling inputs.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable

// Main settings screen: the header for logged-in users, a close button otherwise,
// followed by the scrollable settings content.
@Composable
fun MainSettingsView(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    uriHandler: UriHandler,
    onClose: () -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    scrollState: ScrollState
) {
    // The test tag lets UI tests find the whole screen, and the theme background fills it because
    // of fillMaxSize.
    Column(
        modifier = Modifier
            .kmpTestTag("mainSettingsScreen")
            .fillMaxSize()
            .background(ModusTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reading uiState.value here means a change in login state recomposes the screen and swaps
        // the header for the close button or back.
        if (uiState.value.isUserLoggedIn()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header gets the State object itself, not a snapshot of its value.
                SettingsHeader(
                    uiState = uiState
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
        } else {
            // The click does not call onClose directly; it wraps onClose in a CloseEvent and sends
            // it through onSettingsEvent, so the event handler decides when closing happens.
            ModusFloatingActionIconButton(
                startIconImageVector = Icons.Default.Close,
                modifier = Modifier.kmpTestTag("closeButton")
                    .padding(horizontal = 16.dp, vertical = 15.dp),
                size = ButtonSize.LARGE,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = {
                    onSettingsEvent(SettingsEvent.CloseEvent(onClose))
                }
            )
        }
        // Only this part scrolls, so the header or close button above stays fixed, and the caller
        // holds the scroll position.
        Scrollable(
            scrollState = scrollState
        ) {
            // The content gets every callback except onClose.
            mainSettingsViewContent(uiState, onSettingsEvent, onLogout, onSwitch, windowSize, uriHandler)
        }
    }
}
