package com.welvavex.kmp.compose.ui.content.settings

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun SettingsView(
    windowSize: Int,
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier
) {

}



/**
 * Shows the secured webmap settings as two sub-items, a prompt-on-login switch and a login button,
 * and draws them through SettingsSubView.
 */
@Composable
fun SecuredWebmapSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onNavigate: (String) -> Unit
) {
    // stringResource can only be called in a composable scope, so all labels are resolved here and
    // not inside the click lambdas.
    val title = stringResource(SharedRes.strings.settings_secured_webmap_title)
    val scope = rememberCoroutineScope()

    // Switch for the prompt on initial login, followed by the login button
    val subItems = listOfNotNull(
        SettingsSwitchSubItem(
            id = 1,
            name = stringResource(SharedRes.strings.settings_secured_webmap_prompt_on_initial_login_label),
            isActive = uiState.value.securedWebmapSettings.isPromptOnInitialLogin,
            onCheckChange = remember(uiState, onSettingsEvent) {
                {
                    // Read the state when the click happens, not when the item is built, so the
                    // toggle always flips the current value. The remember keys do not change when
                    // the value does.
                    val newValue = !uiState.value.securedWebmapSettings.isPromptOnInitialLogin
                    // The event carries the new value explicitly, so the handler sets that value
                    // rather than flipping it a second time.
                    onSettingsEvent(
                        SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin (
                            newValue
                        )
                    )
                }
            }
        ),
        SettingsButtonSubItem(
            id = 2,
            name = stringResource(SharedRes.strings.settings_secured_webmap_login_button_title),
            description = stringResource(SharedRes.strings.settings_secured_webmap_login_button_subtitle),
            onClick = remember(uiState, onSettingsEvent, scope) { { onSettingsEvent(
                SettingsEvent.SecuredWebMapUiEvent(SecuredWebMapUiEvent.UpdateLogin(
                    true)
                )
            ) }},
            buttonTitle = stringResource(SharedRes.strings.settings_secured_webmap_login_button)
        )
    )

    // Fills the available space and pins the sub view to the top-start corner.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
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

/**
 * A composable function that displays the view for general settings. This function is part of a larger settings
 * interface allowing users to configure various general settings options. It delegates to `SettingsSubView` to
 * render each specific setting based on the provided `SettingsUiState` and handles user interactions via
 * `onSettingsEvent`.
 *
 * @param uiState The current state of the settings UI, encapsulated within a SettingsUiState object. This includes
 *                the visibility of various settings options, enabling or disabling them, and other UI states.
 * @param onSettingsEvent A function that accepts SettingsEvent objects and returns no value. This function is invoked
 *                        when a user interacts with any of the general settings options, allowing for custom handling
 *                        of these events.
 */
@SuppressLint("RestrictedApi")
@Composable
fun GeneralSettingsView(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    windowSize: WindowWidthSizeClass
) {
    // TODO: Add individual listeners here whenever the settings call for listening to events.

    SettingsSubView(uiState = uiState, onSettingsEvent = onSettingsEvent, windowSize = windowSize)
}
