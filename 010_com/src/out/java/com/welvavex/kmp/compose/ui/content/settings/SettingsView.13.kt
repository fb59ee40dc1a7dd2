package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Clock

@Composable
fun PasswordSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_password_title)
    val subItems = emptyList<SettingsTextSubItem>()

    SettingsSubView(
        uiState = uiState,
        null,
        title = title,
        items = subItems,
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize
    )
}

@Composable
fun AboutSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // These counters are captured by the version item's lambda, which is not remembered, so a
    // recomposition makes a fresh lambda and counters starting at zero.
    var versionClickCount = 0
    var versionLastClickTime = 0L

    val title = stringResource(SharedRes.strings.settings_about_title)
    // The list is mutable so the developer item can be appended last.
    val subItems = mutableListOf(
        SettingsTextSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_about_mapping),
            valueText = stringResource(SharedRes.strings.settings_about_mapping_description),
            false,
            onSettingsItemEvent = remember(onSettingsEvent) {
                {
                    onSettingsEvent(SettingsEvent.MappingEvent)
                }
            },
        ),
        SettingsTextSubItem(
            id = 3,
            title = stringResource(SharedRes.strings.settings_about_privacy_policy),
            onSettingsItemEvent = remember(onSettingsEvent, uriHandler) {
                {
                    onSettingsEvent(SettingsEvent.PrivacyPolicyEvent(uriHandler))
                }
            },
        ),
        SettingsTextSubItem(
            id = 4,
            title = stringResource(SharedRes.strings.settings_about_version),
            valueText = text(SharedRes.strings.user_version),
            // More than five taps less than 500 ms apart enable the developer settings
            onSettingsItemEvent = {
                val currentTime = Clock.System.now().toEpochMilliseconds()
                if (currentTime - versionLastClickTime < 500) {
                    versionClickCount++
                } else {
                    // The first tap always lands here because the last time starts at 0, so the
                    // gap is the whole epoch time.
                    versionClickCount = 1 // Reset if too slow
                }
                versionLastClickTime = currentTime

                if (versionClickCount > 5) {
                    // The event fires on the sixth quick tap and again on every further quick tap,
                    // since the count keeps growing. Taps at 0, 400, 800, 1200, 1600 and 2000 ms
                    // reach counts 1 to 6, and the one at 2000 ms fires.
                    onSettingsEvent(SettingsEvent.EnableDevSettingsEvent)
                }
            },
        )
    )

    // Reading the state value here recomposes this view when the flag changes, so the developer
    // item appears without leaving the screen.
    if (uiState.value.enableDevSettings) {
        subItems.add(
            SettingsTextSubItem(
                id = 5,
                title = stringResource(SharedRes.strings.settings_about_developer_settings),
                valueText = stringResource(SharedRes.strings.settings_about_developer_settings_description),
                onSettingsItemEvent = remember(onSettingsEvent) {
                    {
                        onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.DeveloperOptionsScreen))
                    }
                },
            )
        )
    }

    SettingsSubView(
        uiState = uiState,
        null,
        title = title,
        items = subItems,
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize
    )
}
