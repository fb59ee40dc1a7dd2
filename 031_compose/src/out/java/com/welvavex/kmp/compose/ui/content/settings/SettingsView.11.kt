/*
 * Shows the secured webmap settings as two rows, a switch for the prompt-on-initial-login flag and
 * a login button, and passes them with the title to SettingsSubView. The handlers read uiState
 * when a row is clicked and report changes only through onSettingsEvent.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Secured webmap settings screen: builds its switch and login button rows and
// hands them to the shared settings sub-view.
@Composable
fun SecuredWebmapSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onNavigate: (route: String) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_secured_webmap_title)
    // Bound to this composition, so any coroutine the login handler launches in it is cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val subItems = listOfNotNull(
        SettingsSwitchSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_secured_webmap_prompt_on_initial_login_label),
            isSelected = uiState.value.securedWebmapSettings.isPromptOnInitialLogin,
            onClick = remember(uiState, onSettingsEvent) {
                {
                    // Reads the flag when clicked, not when composed, and sends its negation, so
                    // true dispatches false. The remember keys keep one lambda across
                    // recompositions until uiState or onSettingsEvent change.
                    onSettingsEvent(SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin(!uiState.value.securedWebmapSettings.isPromptOnInitialLogin))
                }
            }
        ),
        SettingsButtonSubItem(
            id = 2,
            title = stringResource(SharedRes.strings.settings_secured_webmap_login_button_title),
            subtitle = stringResource(SharedRes.strings.settings_secured_webmap_login_button_subtitle),
            onClick = remember(uiState, onSettingsEvent, scope) {
                { securedWebmapLoginClick(uiState, scope, onSettingsEvent) }
            },
            buttonText = stringResource(SharedRes.strings.settings_secured_webmap_login_button)
        )
    )

    // The Box fills the available space, so SettingsSubView is laid out against the whole screen
    // area.
    Box(modifier = Modifier.fillMaxSize()) {
        SettingsSubView(
            uiState,
            null,
            title,
            subItems,
            onSettingsEvent,
            windowSize
        )
    }
}
