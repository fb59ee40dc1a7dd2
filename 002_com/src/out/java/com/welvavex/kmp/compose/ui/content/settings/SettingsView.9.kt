/*
 * Builds two setting items, a switch and a button, whose callbacks translate taps into
 * SettingsEvent values for the caller's onSettingsEvent handler. The items go into a full-size Box
 * through SettingsSubView. Both callbacks are remembered, so the same lambdas survive
 * recompositions until uiState or the handler changes.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Secured webmap settings screen: a switch for prompting on initial login and a login
// button, shown through the shared settings sub-view.
@Suppress("ktlint:standard:function-naming")
@Composable
fun SecuredWebmapSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowSizeClass.Size,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onNavigate: (String) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_secured_webmap_title)
    val scope = rememberCoroutineScope()
    // Neither item here is null, so the list always holds both entries, switch first (id 1) and
    // button second (id 2).
    val options = listOfNotNull(
        SettingsSwitchSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_secured_webmap_prompt_on_initial_login_label),
            isInitialValue = uiState.value.securedWebmapSettings.isPromptOnInitialLogin,
            onToggle = remember(uiState, onSettingsEvent) {
                {
                    // The lambda is keyed on the State object, not its value, so it must read the
                    // current flag at tap time instead of capturing isInitialValue. For example,
                    // if the flag is now true, the event carries false even after earlier toggles.
                    val currentValue =
                        uiState.value.securedWebmapSettings.isPromptOnInitialLogin
                    onSettingsEvent(
                        SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin(
                            !currentValue
                        )
                    )
                }
            }
        ),
        SettingsButtonSubItem(
            id = 2,
            title = stringResource(SharedRes.strings.settings_secured_webmap_login_button_title),
            subtitle = stringResource(SharedRes.strings.settings_secured_webmap_login_button_subtitle),
            onClick = remember(uiState, onSettingsEvent, scope) {
                {
                    // The click only dispatches the event; any navigation or login handling is
                    // left to whoever receives onSettingsEvent.
                    onSettingsEvent(
                        SettingsEvent.EmbedWebmapLogin(
                            "securedwebmap",
                            ENV.securedWebmapLoginUrl,
                            IntegrationKeys.SECURED_WEBMAP_INTEGRATION_KEY
                        )
                    )
                }
            },
            buttonText = stringResource(SharedRes.strings.settings_secured_webmap_login_button)
        )
    )
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The same uiState and onSettingsEvent are passed down, so the sub-view sees the same
        // state the callbacks read.
        return@Box SettingsSubView(
            uiState,
            null,
            title = title,
            options = options,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}
