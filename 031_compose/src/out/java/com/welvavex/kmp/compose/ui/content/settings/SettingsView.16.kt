/*
 * Builds the password and about settings screens, each handing a title and a list of text items to
 * SettingsSubView, which lays them out and receives the same event callback. The about screen's
 * items send a SettingsEvent when tapped. The version item counts rapid taps in remembered state
 * and, past five, sends the event that enables developer settings. Once the state's flag is set, a
 * developer settings item is appended.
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
import kotlin.time.Clock

// Password settings have no sub-items of their own; only the title is shown.
@Composable
fun PasswordSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) = SettingsSubView(
    uiState,
    null,
    stringResource(SharedRes.strings.settings_password_title),
    listOf(),
    onSettingsEvent,
    windowSize
)

@Composable
fun AboutSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Remembered state for counting rapid taps on the version item
    var versionClickCount by remember { mutableStateOf(0) }
    // Holds the epoch milliseconds of the last version tap. It starts at 0, so the first tap's gap
    // is huge and resets the count to 1.
    var versionLastClickNanos by remember { mutableStateOf(0L) }

    val title = stringResource(SharedRes.strings.settings_about_title)

    // Mutable so the developer item can be appended after the fixed items.
    val items = mutableListOf(
        SettingsTextSubItem(1, stringResource(SharedRes.strings.settings_about_mapping), stringResource(SharedRes.strings.settings_about_mapping_description), false) {
            onSettingsEvent(SettingsEvent.MappingEvent)
        },
        SettingsTextSubItem(3, stringResource(SharedRes.strings.settings_about_privacy_policy)) {
            onSettingsEvent(SettingsEvent.PrivacyPolicyEvent(uriHandler))
        },
        SettingsTextSubItem(4, stringResource(SharedRes.strings.settings_about_version), text(SharedRes.strings.user_version)) {
            // More than five taps, each within 500 ms of the previous one, enable developer settings
            val now = Clock.System.now().toEpochMilliseconds()
            // Example: taps at 0, 300, 600, 900, 1200 and 1500 ms reach counts 1 to 6, and only
            // the sixth tap sends the event.
            if (now - versionLastClickNanos < 500L) {
                versionClickCount++
            } else {
                versionClickCount = 1
            }
            versionLastClickNanos = now
            // Each further fast tap past the sixth sends the event again.
            if (versionClickCount > 5) {
                onSettingsEvent(SettingsEvent.EnableDevSettingsEvent)
            }
        }
    )

    // Reading the state here means a change to the flag triggers recomposition, which rebuilds the
    // list with or without this item.
    if (uiState.value.enableDevSettings) {
        items.add(
            SettingsTextSubItem(5, stringResource(SharedRes.strings.settings_about_developer_settings), stringResource(SharedRes.strings.settings_about_developer_settings_description)) {
                onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.DeveloperOptionsScreen))
            }
        )
    }

    SettingsSubView(
        uiState,
        null,
        title,
        items,
        onSettingsEvent,
        windowSize
    )
}
