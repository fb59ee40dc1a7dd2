/*
 * Lays out the settings screen as one full-size column, choosing its top element from the
 * logged-in flag in the observed UI state and placing the settings list below it. The close button
 * does not call onClose itself; it wraps onClose in a CloseEvent and sends that through
 * onSettingsEvent. Logout, switch, window size and the URI handler are passed on to SettingsList
 * unchanged. The scroll position lives in the caller's ScrollState, so the caller owns it across
 * recompositions.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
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

// Main settings screen: the header when logged in, otherwise a close button,
// followed by the scrollable settings list on the theme background.
@Composable
public fun MainSettingsView(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    uriHandler: UriHandler,
    onClose: () -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowSizeType,
    scrollState: ScrollState
) {
    Column(
        modifier = Modifier
            .kmpTestTag("mainSettingsScreen")
            .fillMaxSize()
            .background(ModusTheme.colors.background)
    ) {
        // Reading uiState.value here makes this composable recompose whenever the login flag
        // changes, which swaps the header and the close button.
        if (uiState.value.isUserLoggedIn) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SettingsHeader(uiState)
                Spacer(modifier = Modifier.height(16.dp))
            }
        } else {
            // onClose is carried inside the event rather than invoked here, so the event handler
            // decides whether and when it runs.
            ModusFloatingActionIconButton(
                icon = Icons.Default.Close,
                modifier = Modifier
                    .kmpTestTag("closeButton")
                    .padding(horizontal = 16.dp, vertical = 15.dp),
                buttonSize = ButtonSize.LARGE,
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
            ) { onSettingsEvent(SettingsEvent.CloseEvent(onClose)) }
        }
        // Only the list is placed inside Scrollable; the header or close button above it stays
        // outside that container.
        Scrollable(scrollState = scrollState) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Arguments are passed by position, so their order must match SettingsList's
                // parameter order.
                SettingsList(
                    uiState,
                    onSettingsEvent,
                    onLogout,
                    onSwitch,
                    windowSize,
                    uriHandler,
                )
            }
        }
    }
}
