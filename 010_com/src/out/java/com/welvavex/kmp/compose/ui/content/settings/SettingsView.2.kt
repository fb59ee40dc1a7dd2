package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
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

// Lays out the settings screen: a header and spacer for logged-in users,
// a close button otherwise, and the scrollable content below.
@Composable
fun MainSettingsView(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    uriHandler: UriHandler,
    onClose: () -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    scrollState: ScrollState,
) {
    Column(
        modifier = Modifier
            .kmpTestTag("mainSettingsScreen")
            .fillMaxSize()
            .background(color = ModusTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reading the State value here makes this layout recompose when login state changes,
        // swapping the header for the close button and back.
        val isLoggedIn = uiState.value.isUserLoggedIn
        if (isLoggedIn) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SettingsHeader(uiState = uiState)
                // Separates the header from the scrollable content. It appears only when the
                // header is shown.
                Spacer(modifier = Modifier.height(16.dp))
            }
        } else {
            // Keyed on both callbacks so the click lambda keeps the same instance across
            // recompositions and is rebuilt only when either callback changes.
            val closeEvent = remember(onSettingsEvent, onClose) {
                {
                    // Closing goes through the event handler with onClose attached, so the
                    // handler, not this button, decides when onClose runs.
                    onSettingsEvent(
                        SettingsEvent.CloseEvent(
                            onClose = onClose,
                        ),
                    )
                }
            }
            ModusFloatingActionIconButton(
                icon = Icons.Default.Close,
                modifier = Modifier
                    .kmpTestTag("closeButton")
                    .padding(
                        horizontal = 16.dp,
                        vertical = 15.dp,
                    ),
                size = ButtonSize.LARGE,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = closeEvent
            )
        }
        // Only the content scrolls. The header or close button above stays fixed, and the
        // caller-owned scrollState keeps the scroll position outside this composable.
        Scrollable(scrollState = scrollState) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                SettingsContent(
                    uiState = uiState,
                    onSettingsEvent = onSettingsEvent,
                    onLogout = onLogout,
                    onSwitch = onSwitch,
                    windowSize = windowSize,
                    uriHandler = uriHandler
                )
            }
        }
    }
}
