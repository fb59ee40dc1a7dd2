/*
 * Builds two settings sub-screens by passing a title and a list of text items to SettingsSubView,
 * along with the shared state, the window width class and the event callback. The password screen
 * passes an empty list. The about screen lists mapping, privacy policy and version entries, each
 * of whose actions sends a SettingsEvent. A developer settings entry is added only while the
 * state's enableDevSettings flag is true.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Clock

/**
 * Shows the password title with no items; SettingsSubView still gets the state and callback, so
 * any content beyond the title comes from there.
 */
@Composable
fun PasswordSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    SettingsSubView(
        uiState = uiState,
        null,
        title = stringResource(SharedRes.strings.settings_password_title),
        settingsGroups = listOf(),
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize,
    )
}

/**
 * Action lambdas are remembered, keyed on the callback (and uriHandler), so SettingsSubView gets
 * the same lambda instances across recompositions until those inputs change.
 */
@Suppress("LongMethod")
@Composable
fun AboutSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Remembered, so a recomposition between quick taps keeps the tap run.
    var lastClickTime by remember { mutableStateOf(0L) }
    // Length of the current run of quick taps. On the first tap lastClickTime is 0, so the gap is
    // the whole epoch time and the count starts at 1.
    var clickCount by remember { mutableStateOf(0) }
    // mutableListOf is used so that apply below can add the optional developer entry.
    SettingsSubView(
        uiState = uiState,
        null,
        title = stringResource(SharedRes.strings.settings_about_title),
        settingsGroups =
            mutableListOf(
                SettingsTextSubItem(
                    id = 1,
                    label = stringResource(SharedRes.strings.settings_about_mapping),
                    description = stringResource(SharedRes.strings.settings_about_mapping_description),
                    false,
                    onAction = remember(onSettingsEvent) { { onSettingsEvent(SettingsEvent.MappingEvent) } },
                ),
                SettingsTextSubItem(
                    id = 3,
                    label = stringResource(SharedRes.strings.settings_about_privacy_policy),
                    onAction = remember(onSettingsEvent, uriHandler) {
                        { onSettingsEvent(SettingsEvent.PrivacyPolicyEvent(uriHandler)) }
                    },
                ),
                SettingsTextSubItem(
                    id = 4,
                    label = stringResource(SharedRes.strings.settings_about_version),
                    description = SharedRes.strings.user_version.text(),
                    // More than five taps, each within 500 ms of the previous one, enable the developer settings.
                    onAction = {
                        val now = Clock.System.now().toEpochMilliseconds()
                        clickCount = if (now - lastClickTime < 500L) clickCount + 1 else 1
                        lastClickTime = now
                        if (clickCount > 5) {
                            // Example: taps at 0, 300, 600, 900, 1200 and 1500 ms give counts 1 to
                            // 6, so the sixth tap fires. Each further quick tap fires again,
                            // because the count keeps growing until a gap of 500 ms or more resets
                            // it.
                            onSettingsEvent(SettingsEvent.EnableDevSettingsEvent)
                        }
                    },
                ),
            ).apply {
                // The flag is read from State during composition, so a change to it recomposes
                // this view and adds or drops the entry.
                if (uiState.value.enableDevSettings) {
                    add(
                        SettingsTextSubItem(
                            id = 5,
                            label = stringResource(SharedRes.strings.settings_about_developer_settings),
                            description = stringResource(SharedRes.strings.settings_about_developer_settings_description),
                            onAction = remember(onSettingsEvent) {
                                {
                                    // Asks for navigation to the developer options screen rather
                                    // than acting directly.
                                    onSettingsEvent(
                                        SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.DeveloperOptionsScreen),
                                    )
                                }
                            },
                        ),
                    )
                }
            },
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize,
    )
}
