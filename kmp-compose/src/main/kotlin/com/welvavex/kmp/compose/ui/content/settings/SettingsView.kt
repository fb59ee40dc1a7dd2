/*
 * Compose UI for the settings area: SettingsView picks one page composable from
 * uiState.currentScreen, and each sub-page builds a list of SettingsSubItem values from
 * SettingsUiState and hands it to SettingsSubView for layout. SettingsSubView wraps that list in a
 * Scaffold with a back-button top bar, snackbars driven by the location permission and by
 * uiState.snackbarMessage, and a lazy list that renders each item by its type. No page changes a
 * setting itself; every toggle, button and dialog confirm sends a SettingsEvent through
 * onSettingsEvent, and the new values come back through uiState on a later composition. Dialogs
 * and bottom sheets are shown from MutableState<Boolean> flags owned by the page that opens them;
 * the dialog clears the flag on confirm or dismiss. Moving between pages is also an event:
 * SettingsItemSelectEvent with the target screen, and the back button picks that target in
 * settingsSubViewBack.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.border
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.data.BackendType
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarResult
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.foundation.layout.PaddingValues
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import kotlinx.datetime.Clock
import androidx.compose.runtime.DisposableEffect
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import com.welvavex.kmp.compose.ui.common.RowDimensions
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.welvavex.kmp.compose.data.model.SettingsOptions
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import com.welvavex.kmp.compose.data.model.IntervalOption
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.RadioButton
import com.welvavex.kmp.util.LogLevel
import androidx.compose.foundation.Image
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import com.welvavex.kmp.compose.modus.ButtonType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.welvavex.tmm.isTMMInstalled
import unnamed.PLATFORM_NAME
import unnamed.PlatformName
import androidx.compose.material.ListItem
import androidx.compose.foundation.layout.ColumnScope
import com.welvavex.kmp.compose.modus.ModusText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.focus.FocusDirection
import com.welvavex.tmm.redirectToTMMStore

// Top-level settings screen that picks which settings page to show from the
// current settings screen state.
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun SettingsView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<out LocationPermissionState>,
    uriHandler: UriHandler = LocalUriHandler.current,
    onSettingsEvent: (SettingsEvent) -> Unit = {},
    onBack: () -> Unit = {},
    onLogout: () -> Unit = {},
    onDemo: () -> Unit = {},
    onSwitch: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    // The window size class is computed once here and only its width class is passed down; the
    // pages use it for horizontal padding and for whether the title sits in the top bar, and the
    // main page uses it for the last-sync label's width.
    val deviceType = calculateWindowSizeClass()
    val currentScreen = uiState.value.currentScreen

    // Remembered at this level rather than inside MainSettingsView, so the scroll position of the
    // main list is kept while a sub-page replaces it and is still there when the user comes back.
    val scrollState = rememberScrollState()

    // One branch per screen value. Only the main page gets the scroll state and the back, logout
    // and switch callbacks, only the secured webmap page gets onNavigate, only the location status
    // page gets the two location states, and only the developer page gets onDemo.
    when (currentScreen) {
        SettingsViewScreen.MainSettingsScreen -> {
            MainSettingsView(
                uiState,
                onSettingsEvent,
                uriHandler,
                onBack,
                onLogout,
                onSwitch,
                deviceType.widthSizeClass,
                scrollState
            )
        }

        SettingsViewScreen.GpsSettingsScreen -> {
            GpsSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.SecuredWebmapSettingsScreen -> {
            SecuredWebmapSettingsView(
                uiState,
                deviceType.widthSizeClass,
                onSettingsEvent,
                onNavigate
            )
        }

        SettingsViewScreen.DeviceSettingsScreen -> {
            DeviceSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.SyncSettingsScreen -> {
            SyncSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.OfflineCacheScreen -> {
            OfflineCacheSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.BackupDataSettingsScreen -> {
            BackupDataSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.NetworkSettingsScreen -> {
            NetworkSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.PasswordSettingsScreen -> {
            PasswordSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.MediaAttachmentsSettingsScreen -> {
            MediaAttachmentsSettingsView(
                uiState,
                deviceType.widthSizeClass,
                onSettingsEvent
            )
        }

        SettingsViewScreen.AboutSettingsScreen -> {
            AboutSettingsView(
                uiState,
                deviceType.widthSizeClass,
                uriHandler,
                onSettingsEvent
            )
        }

        // locationState and locationPermissionState reach the rest of the UI only through this
        // branch; every other page passes null for the permission state, which keeps the location
        // snackbar off them.
        SettingsViewScreen.LocationStatusScreen -> {
            LocationStatusView(
                uiState,
                locationState,
                locationPermissionState,
                deviceType.widthSizeClass,
                onSettingsEvent
            )
        }

        SettingsViewScreen.DeveloperOptionsScreen -> {
            DeveloperOptionsView(uiState, deviceType.widthSizeClass, onSettingsEvent, onDemo)
        }
    }
}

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
    // Full-size column on the theme background; the header or close button sits above the
    // scrollable list, so it stays in place while the list scrolls.
    Column(
        modifier = Modifier
            .kmpTestTag("mainSettingsScreen")
            .fillMaxSize()
            .background(color = ModusTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Logged-in users see their identity header and have the logout button at the bottom of
        // the list; logged-out users get only a close button, since there is no user to show.
        val isLoggedIn = uiState.value.isUserLoggedIn
        if (isLoggedIn) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SettingsHeader(uiState = uiState)
                Spacer(modifier = Modifier.height(16.dp))
            }
        } else {
            // Keyed on both callbacks so the button keeps the same lambda across recompositions
            // and gets a new one only when a callback changes. The close is wrapped in CloseEvent,
            // so the event handler decides when onClose is run.
            val closeEvent = remember(onSettingsEvent, onClose) {
                {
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
        // The Box fills the scrollable area and holds the width-capped list from
        // mainSettingsViewContent; the scroll state is the one remembered in SettingsView.
        Scrollable(scrollState = scrollState) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                mainSettingsViewContent(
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

// Header of the settings screen: the user's initials, name and organisation in a row with a spacer.
@Composable
fun SettingsHeader(uiState: State<SettingsUiState>) {
    // Capped at 665 dp, the same maximum width as SettingsList and LastSyncLabel, so on wide
    // windows the header lines up with the list rows below it.
    Row(
        modifier = Modifier
            .widthIn(min = 0.dp, max = 665.dp)
            .kmpTestTag(testTag = "settingsHeader")
            .padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Taken into a plain local so the drawBehind lambda, which runs at draw time, uses a Color
        // value instead of reading the theme there.
        val circleBackground = ModusTheme.colors.onSurfaceVariant
        Text(
            modifier = Modifier
                .padding(12.dp)
                .kmpTestTag(testTag = "userInitialsLabel")
                .drawBehind {
                    // The named color argument selects DrawScope's own drawCircle, whose default
                    // radius is half the smaller side of the padded text box, so the 12 dp padding
                    // leaves a ring of colour around the initials.
                    drawCircle(color = circleBackground)
                },
            text = uiState.value.user.initials,
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.background,
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                modifier = Modifier.kmpTestTag(testTag = "usernameLabel"),
                text = uiState.value.user.username,
                style = ModusTheme.typography.h3,
                color = ModusTheme.colors.onSurface,
            )
            Text(
                modifier = Modifier.kmpTestTag(testTag = "organisationLabel"),
                text = uiState.value.user.organisation,
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface,
            )
        }
        // Takes all leftover width, so the initials and the name column stay packed at the start
        // of the capped row.
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Shows the last-sync text in a 40 dp high tinted pill with a border. The text is one line with an
 * ellipsis, so a long localized string is cut rather than making the pill taller.
 */
@Composable
public fun LastSyncLabel(
    text: String,
    windowSize: WindowWidthSizeClass
) {
    Row(
        modifier = Modifier
            .widthIn(0.dp, 665.dp)
            .padding(14.dp, 0.dp, 14.dp, 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Built as a var so the compact case can add fillMaxWidth to the same chain; the border
        // and background share the button shape, so the outline and the fill have the same
        // corners.
        var boxModifier = Modifier
            .border(1.dp, Color(0xFF217CBB), ModusTheme.shapes.standardButton)
            .height(40.dp)
            .background(Color(0xFFDCEDF9), ModusTheme.shapes.standardButton)
            .padding(16.dp, 4.dp, 16.dp, 4.dp)
        // On compact windows the label takes the whole row width instead of leaving room for the spacer.
        if (windowSize == WindowWidthSizeClass.Compact) {
            boxModifier = boxModifier.fillMaxWidth()
        }
        Box(
            modifier = boxModifier,
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = text,
                modifier = Modifier.kmpTestTag("lastSyncLabel"),
                color = ModusTheme.colors.primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ModusTheme.typography.body2
            )
        }
        // On medium and expanded windows the spacer takes the rest of the row, so the pill is only
        // as wide as its text.
        if (windowSize != WindowWidthSizeClass.Compact) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

// Main settings list: login-dependent rows, the device, sync, backup, network,
// media, help and about entries, and the logout button.
@Composable
fun SettingsList(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler
) {
    // Column for every main settings row, capped at 665 dp with 8 dp between rows; rows are added
    // or left out by login state, platform and backend, as the conditions below show.
    Column(
        modifier = Modifier
            .kmpTestTag("settingsList")
            .widthIn(min = 0.dp, max = 665.dp)
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Logged-in block: the last-sync label always comes first, and the app or project chooser
        // only when hasOneApp is false, since with a single app there is nothing to switch to.
        if (uiState.value.isUserLoggedIn) {
            LastSyncLabel(uiState.value.lastSync().localized(), windowSize)
            if (!uiState.value.hasOneApp) {
                // isOperations picks both the header text (apps or projects) and the chooser icon,
                // so the two always agree.
                HeaderText(
                    stringResource(
                        if (uiState.value.isOperations) {
                            SharedRes.strings.settings_apps_title
                        } else {
                            SharedRes.strings.settings_projects_title
                        }
                    )
                )

                // No onClick is passed for this row; the switch action lives only in the
                // SwitchButton placed at its right end, which sends SwitchEvent carrying onSwitch.
                SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        id = 0,
                        icon = if (uiState.value.isOperations) {
                            SharedRes.images.apps
                        } else {
                            SharedRes.images.cube_outline
                        },
                        title = uiState.value.app.appName
                    ),
                    rightButton = {
                        SwitchButton(windowSize, onSettingsEvent, onSwitch)
                    },
                    testTag = "appChooserItem"
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        HeaderText(stringResource(SharedRes.strings.settings))
        // Each row's onClick hands its id to a private handler; the handlers ignore the id and
        // send SettingsItemSelectEvent for a fixed screen, so which handler is called decides the
        // page that opens.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                id = 1,
                icon = SharedRes.images.map_marker_outline,
                title = stringResource(SharedRes.strings.settings_gps_title),
                description = stringResource(SharedRes.strings.settings_gps_description)
            ),
            onClick = {
                onGpsClicked(onSettingsEvent, it)
            },
            testTag = "gpsSettingsItem"
        )
        // Two conditions: the user must be logged in and the secured webmap settings must report
        // hasSecureWebmapConfig; either one false hides the row.
        if (uiState.value.isUserLoggedIn) {
            if (uiState.value.securedWebmapSettings.hasSecureWebmapConfig) {
                SimpleOptionMenuRowItem(
                    item = SettingsItem(
                        id = 1,
                        icon = SharedRes.images.secured_webmap,
                        title = stringResource(SharedRes.strings.settings_secured_webmap_title),
                        description = stringResource(SharedRes.strings.settings_secured_webmap_description)
                    ),
                    onClick = {
                        onWebsiteSecuredClicked(onSettingsEvent, it)
                    },
                    testTag = "securedWebmapSettingsItem"
                )
            }
        }
        // Shown only on Windows, which matches DeviceSettingsView, whose only item is itself
        // Windows-only.
        if (isWindows()) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    id = 1,
                    icon = SharedRes.images.device_settings,
                    title = stringResource(SharedRes.strings.settings_device_title),
                    description = stringResource(SharedRes.strings.settings_device_description)
                ),
                onClick = {
                    onDeviceSettingsClicked(onSettingsEvent, it)
                },
                testTag = "deviceSettingsItem"
            )
        }
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                id = 2,
                icon = SharedRes.images.sync,
                title = stringResource(SharedRes.strings.settings_sync_title),
                description = stringResource(SharedRes.strings.settings_sync_description)
            ),
            onClick = {
                onSyncSettingsClicked(onSettingsEvent, it)
            },
            testTag = "syncSettingsItem"
        )

        // The offline cache row appears only when nobody is logged in, the reverse of the chooser
        // and the logout button.
        if (!uiState.value.isUserLoggedIn) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    id = 2,
                    icon = SharedRes.images.database,
                    title = stringResource(SharedRes.strings.settings_offline_cache_title),
                    description = stringResource(SharedRes.strings.settings_offline_cache_description)
                ),
                onClick = {
                    onOfflineCacheClicked(onSettingsEvent, it)
                },
                testTag = "offlineCacheItem"
            )
        }

        SimpleOptionMenuRowItem(
            item = SettingsItem(
                id = 3,
                icon = SharedRes.images.save_disk_outline,
                title = stringResource(SharedRes.strings.settings_app_logs_title),
                description = stringResource(SharedRes.strings.settings_app_logs_description)
            ),
            onClick = {
                onBackupDataClicked(onSettingsEvent, it)
            },
            testTag = "backupSettingsItem"
        )

        // Network settings are offered only on desktop; they hold the SSL trust store values
        // edited in NetworkSettingsView.
        if (isDesktop()) {
            SimpleOptionMenuRowItem(
                item = SettingsItem(
                    id = 2,
                    icon = SharedRes.images.sync,
                    title = stringResource(SharedRes.strings.settings_network_title),
                    description = stringResource(SharedRes.strings.settings_network_description)
                ),
                onClick = {
                    onNetworkSettingsClicked(onSettingsEvent, it)
                },
                testTag = "networkSettingsItem"
            )
        }

        SimpleOptionMenuRowItem(
            item = SettingsItem(
                id = 2,
                icon = SharedRes.images.attachment_icon,
                title = stringResource(SharedRes.strings.settings_media_attachments_title),
                description = stringResource(SharedRes.strings.settings_media_attachments_description)
            ),
            onClick = {
                onMediaAttachmentsClicked(onSettingsEvent, it)
            },
            testTag = "mediaAttachmentsSettingsItem"
        )

        HeaderText(stringResource(SharedRes.strings.help))
        // Help documentation link depends on the backend in use
        val backendType = uiState.value.backendType
        // BackendType.UNITY_MAINTAIN and BackendType.UNITY_CONSTRUCT each get their own
        // documentation page, and every other backend type gets the general address. The value is
        // worked out on each composition and captured by the help row's onClick.
        val supportUri = when (backendType) {
            BackendType.UNITY_MAINTAIN -> "https://docs.example/Field/Maintain/Content/Introduction.htm"
            BackendType.UNITY_CONSTRUCT -> "https://docs.example/Field/Construct/Content/Introduction.htm"
            else -> "https://docs.example/"
        }
        // onLearnMoreClicked sends AccessHelpEvent first and then opens supportUri through the
        // UriHandler passed into SettingsView.
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                id = 5,
                icon = SharedRes.images.help_outline,
                title = stringResource(SharedRes.strings.settings_help_documentation)
            ),
            onClick = {
                onLearnMoreClicked(onSettingsEvent, uriHandler, supportUri, it)
            },
            testTag = "helpSettingsItem"
        )

        HeaderText(stringResource(SharedRes.strings.additional_info))
        SimpleOptionMenuRowItem(
            item = SettingsItem(
                id = 7,
                icon = SharedRes.images.info_outline,
                title = stringResource(SharedRes.strings.settings_about_title)
            ),
            onClick = {
                onAboutClicked(onSettingsEvent, it)
            },
            testTag = "aboutSettingsItem"
        )

        // Only logged-in users can log out. onLogout is wrapped in LogoutEvent, so the event
        // handler decides when it runs rather than the button calling it directly.
        if (uiState.value.isUserLoggedIn) {
            Spacer(Modifier.height(20.dp))
            ModusButton(
                text = stringResource(SharedRes.strings.logout),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("logoutButton")
                    .fillMaxWidth(),
                leadingIcon = SharedRes.images.logout,
                style = ButtonStyle.SECONDARY,
                onClick = { onSettingsEvent(SettingsEvent.LogoutEvent(onLogout)) }
            )
        }
    }

}

// Single-line header label of the settings screen.
@Composable
fun HeaderText(text: String) {
    // Every section header carries the same test tag; full width, start-aligned and one line with
    // an ellipsis, so long translations never wrap into a second line.
    Text(
        text = text,
        style = ModusTheme.typography.h3,
        color = ModusTheme.colors.onSurface,
        modifier = Modifier
            .kmpTestTag("settingsHeaderLabel")
            .padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 10.dp)
            .fillMaxWidth(),
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

// Settings sub-screen: a scaffold with a top bar, a snackbar host and the item content,
// plus the snackbars tied to the location permission and the UI state.
@Composable
fun SettingsSubView(uiState: State<SettingsUiState>, locationPermissionState: State<LocationPermissionState>? = null, title: String, items: List<SettingsSubItem>, onSettingsEvent: (SettingsEvent) -> Unit, windowSize: WindowWidthSizeClass) {
    // Side padding used by both the top bar and the list: Medium 30 dp, Expanded 50 dp, and
    // Compact (or any other class) 0 dp.
    val horizontalPadding = when (windowSize) {
        WindowWidthSizeClass.Medium -> 30.dp
        WindowWidthSizeClass.Expanded -> 50.dp
        else -> 0.dp
    }
    // Compact windows show the title in the top bar; wider windows leave the bar empty and
    // settingsSubViewContent puts the title at the top of the list instead.
    val showTitleInTopAppBar = (windowSize == WindowWidthSizeClass.Compact)

    // One scaffold state shared by the two snackbar effects below, the Scaffold itself and the
    // PermissionDisabledSnackbar in the content, so they all work on one SnackbarHostState.
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    // Remembered against the factory so one PermissionsController exists per factory; here it is
    // used only to open the app's system settings from the location more-info dialog.
    val factory = rememberPermissionsControllerFactory()
    val controller = remember(factory) {
        factory.createPermissionsController()
    }
    // Set by requestLocationPermission when the snackbar action is not a retry, and cleared by
    // either button of the more-info dialog.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    val confirmClearCacheDialog = remember { mutableStateOf(false) }

    // Show a snackbar on the settings sub-screen for the location status screen if location is not granted.
    // Runs again only when the condition or the permission state changes, not on every recomposition.
    val showLocationSnackbar = locationPermissionState?.value != LocationPermissionState.Granted &&
        uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen
    LaunchedEffect(showLocationSnackbar, locationPermissionState?.value) {
        if (showLocationSnackbar) {
            // SnackbarHostState shows one snackbar at a time and queues the rest, so any snackbar
            // already shown is dismissed first and the location message replaces it instead of
            // waiting behind it.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            // With an Indefinite duration this call stays suspended until the user acts on or
            // dismisses the snackbar, or until a key change relaunches the effect.
            scaffoldState.snackbarHostState.showSnackbar(
                message = SharedRes.strings.snackbar_location_disabled_message.text(),
                actionLabel = if (locationPermissionState?.value == LocationPermissionState.Denied) {
                    SharedRes.strings.snackbar_location_disabled_action_retry.text()
                } else {
                    SharedRes.strings.snackbar_location_disabled_action_more_info.text()
                },
                duration = SnackbarDuration.Indefinite,
            )
        } else {
            // Otherwise dismiss any snackbar currently shown
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    // If an action returned a snackbar message, show it and clear it once dismissed. Launched
    // again only when the message changes.
    LaunchedEffect(uiState.value.snackbarMessage) {
        // A blank message is skipped, so resetting the message does not bring up an empty
        // snackbar.
        if (uiState.value.snackbarMessage.isNotBlank()) {
            // No action label is given, so the user can only let it time out or dismiss it; only
            // the Dismissed result sends the reset event.
            val userAction = scaffoldState.snackbarHostState.showSnackbar(uiState.value.snackbarMessage)
            if (userAction == SnackbarResult.Dismissed) {
                // Sent with default arguments. Because the effect is keyed on the message, a
                // change to it relaunches the effect, and the blank check above keeps that
                // relaunch from showing anything.
                onSettingsEvent(SettingsEvent.ShowSnackbar())
            }
        }
    }

    // The Scaffold's padding values are handed to the content so the list starts below the top
    // bar; the snackbar host slot receives the scaffold's SnackbarHostState.
    Scaffold(
        modifier = Modifier
            .kmpTestTag("settingsSubScreen")
            .background(ModusTheme.colors.surface),
        scaffoldState = scaffoldState,
        topBar = {
            SettingsSubViewTopBar(horizontalPadding, showTitleInTopAppBar, title, onSettingsEvent, uiState)
        },
        snackbarHost = {
            SettingsSubViewSnackbar(scaffoldState, it)
        },
        content = { paddingValues ->
            settingsSubViewContent(horizontalPadding, showTitleInTopAppBar, title, items, scaffoldState, scope, locationPermissionState, onSettingsEvent, showPermissionMoreInfoDialog, controller, uiState, paddingValues)
        })
}

// Device settings screen; the on-screen keyboard switch is only offered on Windows.
@Composable
fun DeviceSettingsView(
    uiState: State<SettingsUiState>, 
    windowSize: WindowWidthSizeClass, 
    onSettingsEvent: (SettingsEvent) -> Unit
) {

    val deviceSettingsTitle = stringResource(SharedRes.strings.settings_device_title)
    // listOfNotNull drops the null branch, so off Windows this page has no items and
    // SettingsSubView shows only the bar and title. The click lambda is remembered against uiState
    // and onSettingsEvent and reads uiState.value when tapped, so it negates the value current at
    // tap time: stored true sends EnableOnScreenKeyboard(false).
    val settingsItems = listOfNotNull(
        if (isWindows()) SettingsSwitchSubItem(
            id = 1,
            title = SharedRes.strings.settings_device_on_screen_keyboard.text(),
            value = uiState.value.deviceSettings.useOnScreenKeyboard,
            onClick = remember(uiState, onSettingsEvent) {
                {
                    val newValue = !uiState.value.deviceSettings.useOnScreenKeyboard
                    onSettingsEvent(SettingsEvent.EnableOnScreenKeyboard(isEnabled = newValue))
                }
            },
        ) else null
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState = uiState,
            locationPermissionState = null,
            title = deviceSettingsTitle,
            items = settingsItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}

/**
 * Media attachments page with a single photo-timestamp switch; like the other switches it sends
 * the negation of the stored value, not the switch's own checked state.
 */
@Composable
fun MediaAttachmentsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    val settingsItems = listOf(SettingsSwitchSubItem(
        id = 1,
        title = SharedRes.strings.settings_media_attachments_enable_photo_timestamp_title.text(),
        subtitle = SharedRes.strings.settings_media_attachments_enable_photo_timestamp_description.text(),
        value = uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp,
        onClick = remember(uiState, onSettingsEvent) {
            { 
                // Read when tapped rather than captured at composition, so a tap right after a
                // state change still flips the newest value.
                val newValue = !uiState.value.mediaAttachmentsSettings.enablePhotoTimestamp
                onSettingsEvent(SettingsEvent.TogglePhotoTimestamp(isEnabled = newValue)) 
            }
        },
    ))

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState = uiState,
            locationPermissionState = null,
            title = SharedRes.strings.settings_media_attachments_title.text(),
            items = settingsItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )
    }
}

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
 * Secured webmap page: a switch for the prompt on initial login and a login button, both reading
 * securedWebmapSettings from uiState.
 */
@Composable
fun SecuredWebmapSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onNavigate: (String) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_secured_webmap_title)
    // Scope tied to this page's composition; the login click launches securedWebmapSetting in it,
    // so that coroutine is cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()

    // Switch for the prompt on initial login, followed by the login button
    val subItems = listOfNotNull(
        SettingsSwitchSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_secured_webmap_prompt_on_initial_login_label),
            value = uiState.value.securedWebmapSettings.isPromptOnInitialLogin,
            onClick = remember(uiState, onSettingsEvent) {
                {
                    // Negated at tap time from the stored value: a stored false sends
                    // ToggleSecureWebmapPromptOnInitialLogin(true).
                    val newValue = !uiState.value.securedWebmapSettings.isPromptOnInitialLogin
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
            title = stringResource(SharedRes.strings.settings_secured_webmap_login_button_title),
            subtitle = stringResource(SharedRes.strings.settings_secured_webmap_login_button_subtitle),
            onClick = remember(uiState, onSettingsEvent, scope) { { onSecuredWebmapLoginClick(uiState, scope, onSettingsEvent) } },
            buttonText = stringResource(SharedRes.strings.settings_secured_webmap_login_button)
        )
    )

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The second positional argument is the location permission state; null keeps the location
        // snackbar off this page.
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
 * Network page: two text rows open edit dialogs for the SSL trust store and its type, and a button
 * clears both values.
 */
@Composable
fun NetworkSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // rememberSaveable keeps whether each dialog is open across saved-state restoration, not only
    // across recompositions.
    val showSslTrustStoreDialog: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    val showSslTrustStoreTypeDialog: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    val networkTitle = stringResource(resource = SharedRes.strings.settings_network_title)

    // A null stored value shows the not-set string, so the subtitle is never empty; the click only
    // raises the dialog flag, and the dialog below does the editing.
    val networkItems = listOf(
        SettingsTextSubItem(
            id = 1,
            title = stringResource(resource = SharedRes.strings.settings_network_ssl_trust_store),
            subtitle = uiState.value.networkSettings.sslTrustStore ?: stringResource(resource = SharedRes.strings.settings_dev_not_set),
            onClick = remember(showSslTrustStoreDialog) { { showSslTrustStoreDialog.value = true } }
        ),
        SettingsTextSubItem(
            id = 2,
            title = stringResource(resource = SharedRes.strings.settings_network_ssl_trust_store_type),
            subtitle = uiState.value.networkSettings.sslTrustStoreType ?: stringResource(resource = SharedRes.strings.settings_dev_not_set),
            onClick = remember(showSslTrustStoreTypeDialog) { { showSslTrustStoreTypeDialog.value = true } }
        ),
        SettingsButtonSubItem(
            id = 3,
            title = stringResource(resource = SharedRes.strings.settings_network_ssl_clear_settings_title),
            buttonText = stringResource(resource = SharedRes.strings.settings_network_ssl_clear_button),
            onClick = remember(onSettingsEvent) {
                {
                    // Clearing sends both events with null, the trust store first and then its
                    // type; neither asks for confirmation.
                    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(null))
                    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(null))
                }
            }
        )
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState,
            null,
            title = networkTitle,
            items = networkItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // If both flags were true, the trust-store dialog wins; only one dialog is ever built
        // here.
        when {
            showSslTrustStoreDialog.value -> {
                // Seeded with the stored value, or an empty string when none is set, so the field
                // opens showing what is saved. Remembered, so typing survives recompositions.
                val viewState = remember {
                    TextFieldState().apply { updateTextFieldState(uiState.value.networkSettings.sslTrustStore ?: "") }
                }
                // Title and OK label only; with no negative text given, GenericDialog's
                // onDismissButton is the one path that closes without saving.
                val genericProperties = GenericDialogProperties(
                    title = stringResource(resource = SharedRes.strings.settings_network_ssl_trust_store),
                    positiveButtonText = stringResource(resource = SharedRes.strings.settings_dialog_ok)
                )
                // The confirm lambda ignores the String GenericDialog passes and reads viewState
                // instead, so the value saved is whatever the custom editor wrote into the shared
                // TextFieldState.
                GenericDialog(
                    value = viewState.textFieldState.value,
                    dialogProperties = genericProperties,
                    onConfirmButton = remember(showSslTrustStoreDialog, onSettingsEvent, viewState) {
                        { _: String ->
                            onSslTrustStoreDialogConfirm(
                                showSslTrustStoreDialog = showSslTrustStoreDialog,
                                onSettingsEvent = onSettingsEvent,
                                viewState = viewState,
                            )
                        }
                    },
                    onDismissButton = remember(showSslTrustStoreDialog) { { showSslTrustStoreDialog.value = false } },
                    customDialogBodyContent = {
                        networkSslTrustStoreEditor(
                            viewState = viewState,
                            onSettingsEvent = onSettingsEvent,
                            showSslTrustStoreDialog = showSslTrustStoreDialog
                        )
                    }
                )
            }

            // The trust-store type dialog works like the one above, on sslTrustStoreType, with its
            // own flag and events.
            showSslTrustStoreTypeDialog.value -> {
                // Each branch has its own remember slot, and leaving the branch forgets it, so
                // reopening the dialog seeds the field again from the value stored at that moment
                // instead of keeping an abandoned edit.
                val viewState = remember {
                    TextFieldState().apply { updateTextFieldState(uiState.value.networkSettings.sslTrustStoreType ?: "") }
                }
                val genericProperties = GenericDialogProperties(
                    title = stringResource(resource = SharedRes.strings.settings_network_ssl_trust_store_type),
                    positiveButtonText = stringResource(resource = SharedRes.strings.settings_dialog_ok)
                )
                GenericDialog(
                    value = viewState.textFieldState.value,
                    dialogProperties = genericProperties,
                    onConfirmButton = remember(showSslTrustStoreTypeDialog, onSettingsEvent, viewState) {
                        { _: String ->
                            onSslTrustStoreTypeDialogConfirm(
                                showSslTrustStoreTypeDialog = showSslTrustStoreTypeDialog,
                                onSettingsEvent = onSettingsEvent,
                                viewState = viewState,
                            )
                        }
                    },
                    onDismissButton = remember(showSslTrustStoreTypeDialog) { { showSslTrustStoreTypeDialog.value = false } },
                    customDialogBodyContent = {
                        networkSslTrustStoreTypeEditor(
                            viewState = viewState,
                            onSettingsEvent = onSettingsEvent,
                            showSslTrustStoreTypeDialog = showSslTrustStoreTypeDialog
                        )
                    }
                )
            }
        }
    }
}

/**
 * Sync page: the rows offered depend on the backend type, login state and whether auto sync is on;
 * three bottom sheets pick interval values.
 */
@Composable
fun SyncSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // One flag per sheet, saved across restoration; each sheet clears its own flag when an option
    // is picked or the sheet is dismissed.
    val showDownloadIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val showMaxUploadFrequencySheet = rememberSaveable { mutableStateOf(false) }
    val showRegularSyncIntervalSheet = rememberSaveable { mutableStateOf(false) }
    val title = stringResource(SharedRes.strings.settings_sync_title)
    // Read once per composition and used to decide whether the auto-sync rows are built at all.
    val autoSyncEnabled = uiState.value.syncSettings.autoSyncEnabled

    // Built fresh on every composition, so rows come and go as soon as uiState changes.
    val syncSettingsMap: List<SettingsSubItem> = buildList {
        // Every backend type except UNITY_CONSTRUCT gets the auto-sync controls; UNITY_CONSTRUCT
        // gets only the regular sync interval row in the else branch.
        if (uiState.value.backendType != BackendType.UNITY_CONSTRUCT) {
            // The configuration sync button is only offered when logged in and sends
            // TriggerMaintainConfigSyncEvent directly, with no confirmation.
            if (uiState.value.isUserLoggedIn) {
                add(
                    SettingsButtonSubItem(
                        id = 0,
                        title = stringResource(SharedRes.strings.settings_sync_configuration_sync),
                        subtitle = stringResource(SharedRes.strings.settings_sync_configuration_sync_description),
                        onClick = {
                            onSettingsEvent(SettingsEvent.TriggerMaintainConfigSyncEvent)
                        },
                        buttonText = "Sync"
                    )
                )
            }
            // This onClick is not remembered and reads uiState at tap time, so it flips the stored
            // auto-sync value.
            add(
                SettingsSwitchSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_sync_enable_auto_sync),
                    subtitle = stringResource(SharedRes.strings.settings_sync_enable_auto_sync_description),
                    onClick = {
                        val newValue = !uiState.value.syncSettings.autoSyncEnabled
                        onSettingsEvent(SettingsEvent.EnableAutoSyncEvent(newValue))
                    },
                    value = uiState.value.syncSettings.autoSyncEnabled
                )
            )


            // The Wi-Fi-only switch and the two interval rows exist only while auto sync is on;
            // their enabled flags come from the same value, so when they are shown they are always
            // enabled.
            if (autoSyncEnabled) {
                add(
                    SettingsSwitchSubItem(
                        id = 2,
                        title = stringResource(SharedRes.strings.settings_sync_auto_sync_on_wifi_only),
                        enabled = autoSyncEnabled,
                        onClick = {
                            val newValue = !uiState.value.syncSettings.autoSyncOnWiFiOnly
                            onSettingsEvent(SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent(newValue))

                        },
                        value = uiState.value.syncSettings.autoSyncOnWiFiOnly
                    )
                )

                // The subtitle shows the stored download interval string; tapping only opens the
                // sheet, and the sheet sends the event.
                add(
                    SettingsSubItemWithModusAccordian(
                        id = 3,
                        title = stringResource(SharedRes.strings.settings_sync_download_interval),
                        subtitle = uiState.value.syncSettings.downloadInterval,
                        enabled = uiState.value.syncSettings.autoSyncEnabled,
                        onClick = {
                            showDownloadIntervalSheet.value = true
                        }
                    )
                )

                add(
                    SettingsSubItemWithModusAccordian(
                        id = 4,
                        title = stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
                        subtitle = uiState.value.syncSettings.maxUploadFrequency,
                        enabled = uiState.value.syncSettings.autoSyncEnabled,
                        onClick = {
                            showMaxUploadFrequencySheet.value = true
                        }
                    )
                )
            }
        } else {
                // Regular sync interval for UNITY_CONSTRUCT, always enabled and the only row on
                // that backend.
                add(
                    SettingsSubItemWithModusAccordian(
                        id = 5,
                        title = stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
                        subtitle = uiState.value.syncSettings.regularSyncInterval,
                        enabled = true,
                        onClick = {
                            showRegularSyncIntervalSheet.value = true
                        }
                    )
                )
            }
        }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState,
            null,
            title = title,
            items = syncSettingsMap,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // At most one sheet at a time, in priority order download, upload, regular; a second
        // raised flag waits until the first sheet clears its own.
        if (showDownloadIntervalSheet.value) {
            DownloadIntervalSelectionSheet(
                selectedInterval = uiState.value.syncSettings.downloadInterval,
                onSettingsEvent = onSettingsEvent,
                showDownloadIntervalSheet = showDownloadIntervalSheet
            )
        } else if (showMaxUploadFrequencySheet.value) {
            MaxUploadFrequencySheet(
                selectedInterval = uiState.value.syncSettings.maxUploadFrequency,
                onSettingsEvent = onSettingsEvent,
                showMaxUploadFrequencySheet = showMaxUploadFrequencySheet
            )
        } else if (showRegularSyncIntervalSheet.value) {
            RegularSyncIntervalSheet(
                selectedInterval = uiState.value.syncSettings.regularSyncInterval,
                onSettingsEvent = onSettingsEvent,
                showRegularSyncIntervalSheet = showRegularSyncIntervalSheet
            )
        }
    }

}

/**
 * Offline cache page: two buttons, each raising a confirmation dialog before anything is cleared.
 */
@Composable
fun OfflineCacheSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Remember dialog state
    var showClearOfflineMapAreasDialog = remember { mutableStateOf(false) }
    // Plain remember, unlike the network and sync pages, so an open dialog is forgotten if the
    // page is recreated.
    var showClearWorkflowsAndConfigDialog = remember { mutableStateOf(false) }

    val subViewTitle = stringResource(SharedRes.strings.settings_offline_cache_title)
    // The buttons only set flags; the clear events are sent by the dialogs on confirm, so
    // cancelling leaves the data untouched.
    val items = listOf<SettingsSubItem>(
        SettingsButtonSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_title),
            subtitle = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_subtitle),
            onClick = { showClearWorkflowsAndConfigDialog.value = true },
            buttonText = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_button)
        ),
        SettingsButtonSubItem(
            id = 2,
            title = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_title),
            subtitle = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_subtitle),
            onClick = { showClearOfflineMapAreasDialog.value = true },
            buttonText = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_button)
        )
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Main settings sub-view; the second argument is passed explicitly as null
        SettingsSubView(
            uiState = uiState,
            null,
            title = subViewTitle,
            items = items,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // Dialogs
        if (showClearWorkflowsAndConfigDialog.value) {
            // If both flags were set, the workflows and configuration dialog is shown first; each
            // dialog clears its own flag.
            ClearWorkflowsAndConfigDialog(
                showDialogState = showClearWorkflowsAndConfigDialog,
                onSettingsEvent = { event -> onSettingsEvent(event) }
            )
        } else if (showClearOfflineMapAreasDialog.value) {
            ClearOfflineMapAreasDialog(
                showDialogState = showClearOfflineMapAreasDialog,
                onSettingsEvent = { event -> onSettingsEvent(event) }
            )
        }
    }
}

/**
 * Password page with an empty item list, so it shows only the top bar, the title and the snackbar
 * host.
 */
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

/**
 * About page: mapping and privacy policy rows, the version row that counts fast taps, and a
 * developer settings row once those are enabled.
 */
@Composable
fun AboutSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Remembered, so a recomposition between quick taps keeps the tap run.
    var versionClickCount by remember { mutableStateOf(0) }
    // Time of the previous tap in epoch milliseconds; starting at 0 makes the first tap count as
    // slow, so the run starts at 1.
    var versionLastClickTime by remember { mutableStateOf(0L) }

    val title = stringResource(SharedRes.strings.settings_about_title)
    // A mutable list so the developer row can be added at the end when it is enabled.
    val subItems = mutableListOf(
        SettingsTextSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_about_mapping),
            subtitle = stringResource(SharedRes.strings.settings_about_mapping_description),
            false,
            onClick = remember(onSettingsEvent) {
                {
                    onSettingsEvent(SettingsEvent.MappingEvent)
                }
            },
        ),
        SettingsTextSubItem(
            id = 3,
            title = stringResource(SharedRes.strings.settings_about_privacy_policy),
            onClick = remember(onSettingsEvent, uriHandler) {
                {
                    // The UriHandler travels inside PrivacyPolicyEvent, so the event handler opens
                    // the policy page and this row never opens a link itself.
                    onSettingsEvent(SettingsEvent.PrivacyPolicyEvent(uriHandler))
                }
            },
        ),
        SettingsTextSubItem(
            id = 4,
            title = stringResource(SharedRes.strings.settings_about_version),
            subtitle = text(SharedRes.strings.user_version),
            // More than five taps less than 500 ms apart enable the developer settings
            onClick = {
                val currentTime = Clock.System.now().toEpochMilliseconds()
                if (currentTime - versionLastClickTime < 500) {
                    // The gap is compared with a strict less-than, so taps exactly 500 ms apart
                    // start a new run. Example: taps at 0, 300, 600, 900, 1200 and 1500 ms give
                    // counts 1 to 6, and the sixth sends EnableDevSettingsEvent.
                    versionClickCount++
                } else {
                    versionClickCount = 1 // Reset if too slow
                }
                versionLastClickTime = currentTime

                if (versionClickCount > 5) {
                    // The count is not reset after sending, so each further fast tap sends
                    // EnableDevSettingsEvent again.
                    onSettingsEvent(SettingsEvent.EnableDevSettingsEvent)
                }
            },
        )
    )

    // Added last, and only once developer settings are enabled; it opens DeveloperOptionsScreen,
    // and back from there returns to this page through settingsSubViewBack.
    if (uiState.value.enableDevSettings) {
        subItems.add(
            SettingsTextSubItem(
                id = 5,
                title = stringResource(SharedRes.strings.settings_about_developer_settings),
                subtitle = stringResource(SharedRes.strings.settings_about_developer_settings_description),
                onClick = remember(onSettingsEvent) {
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

/**
 * Read-only location status page listing receiver, position, tilt and RTK values from
 * locationState, together with the permission snackbar that only this page receives.
 */
@Composable
fun LocationStatusView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val title = stringResource(SharedRes.strings.settings_gps_location_status)
    // No row here has an onClick, so none is clickable. Each nullable value falls back to the
    // no-data string, and numbers are shown with toString, with no units or rounding.
    val subItems = listOf(
        SettingsTextSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_location_status_receiver),
            subtitle = locationState.value.receiver ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 2,
            title = stringResource(SharedRes.strings.settings_location_status_battery),
            subtitle = locationState.value.battery ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 3,
            title = stringResource(SharedRes.strings.settings_location_status_no_of_satellites),
            subtitle = locationState.value.numberOfSatellites?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsHeaderSubItem(
            id = 4,
            title = stringResource(SharedRes.strings.settings_location_status_position)
        ),
        SettingsTextSubItem(
            id = 5,
            title = stringResource(SharedRes.strings.settings_location_status_fix_type),
            subtitle = locationState.value.fixType ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 6,
            title = stringResource(SharedRes.strings.settings_location_status_latitude),
            subtitle = locationState.value.latitude?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 7,
            title = stringResource(SharedRes.strings.settings_location_status_longitude),
            subtitle = locationState.value.longitude?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 8,
            title = stringResource(SharedRes.strings.settings_location_status_height),
            subtitle = locationState.value.height?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 9,
            title = stringResource(SharedRes.strings.settings_location_status_altitude),
            subtitle = locationState.value.altitude?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 10,
            title = stringResource(SharedRes.strings.settings_location_status_antenna_height),
            subtitle = locationState.value.antennaHeight?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 11,
            title = stringResource(SharedRes.strings.settings_location_status_vertical_accuracy),
            subtitle = locationState.value.verticalAccuracy?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 12,
            title = stringResource(SharedRes.strings.settings_location_status_horizontal_accuracy),
            subtitle = locationState.value.horizontalAccuracy?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 13,
            title = stringResource(SharedRes.strings.settings_location_status_tilt_compensated_position),
            subtitle = locationState.value.tiltCompensatedPosition?.let {
                // Three-way result: true shows yes, false shows no, and null falls through to the
                // no-data string.
                if (it) stringResource(SharedRes.strings.yes) else stringResource(SharedRes.strings.no)
            } ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 14,
            title = stringResource(SharedRes.strings.settings_location_status_tilt),
            subtitle = locationState.value.tilt?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 15,
            title = stringResource(SharedRes.strings.settings_location_status_tilt_x),
            subtitle = locationState.value.tiltX?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 16,
            title = stringResource(SharedRes.strings.settings_location_status_tilt_y),
            subtitle = locationState.value.tiltY?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsHeaderSubItem(
            id = 17,
            title = stringResource(SharedRes.strings.settings_location_status_rtc_status)
        ),
        SettingsTextSubItem(
            id = 18,
            title = stringResource(SharedRes.strings.settings_location_status_rtk_status),
            subtitle = locationState.value.rtkStatus ?: stringResource(SharedRes.strings.settings_location_no_data)
        ),
        SettingsTextSubItem(
            id = 19,
            title = stringResource(SharedRes.strings.settings_location_status_correction_age),
            subtitle = locationState.value.diffAge?.toString() ?: stringResource(SharedRes.strings.settings_location_no_data)
        )
    )
    // The only SettingsSubView call that passes a real permission state, so the location snackbar
    // can appear only on this page.
    SettingsSubView(
        uiState = uiState,
        locationPermissionState = locationPermissionState,
        title = title,
        items = subItems,
        onSettingsEvent = onSettingsEvent,
        windowSize = windowSize
    )
    // Location status updates run only while this view is shown
    DisposableEffect(Unit) {
        // Keyed on Unit, so tracking is enabled once when the page enters composition and not
        // again on recomposition; the matching disable runs when the page leaves.
        onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(true))
        onDispose {
            onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(false))
        }
    }
}

/**
 * Developer options page: items are appended in display order, and three dialogs edit the
 * directory server URL, the log level and the theme.
 */
@Composable
fun DeveloperOptionsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onDemo: () -> Unit,
) {
    // Rebuilt on every composition; the dialog flags below are remembered separately so they
    // survive that rebuild.
    val settingsSubItemList = mutableListOf<SettingsSubItem>()

    val showDirectoryServerUrlDialog = remember {
        mutableStateOf(value = false)
    }
    // The trailing lambda is the item's onClick; the subtitle falls back to the not-set string
    // when no URL is stored.
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 1,
            title = stringResource(resource = SharedRes.strings.settings_dev_directory_server_url),
            subtitle = uiState.value.developerOptionsSettings.directoryServerUrl
                ?: stringResource(resource = SharedRes.strings.settings_dev_not_set),
        ) {
            showDirectoryServerUrlDialog.value = true
        },
    )

    // The subtitle fills a fixed development URL into the string resource; tapping sends
    // DefaultDevDirectoryServerUrlEvent, which carries no URL of its own.
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 2,
            title = stringResource(resource = SharedRes.strings.settings_dev_set_dev_directory_server),
            subtitle = stringResource(
                resource = SharedRes.strings.settings_dev_directory_server_url_subtitle,
                "https://directory.services.dev.example/v1/",
            ),
        ) {
            onSettingsEvent(SettingsEvent.DefaultDevDirectoryServerUrlEvent)
        },
    )

    // Sends the negation of the stored flag, read at tap time.
    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 3,
            title = stringResource(resource = SharedRes.strings.settings_dev_attachment_auto_download),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetAutoDownloadAttachmentsEvent(
                        isEnabled = !uiState.value.developerOptionsSettings.autoDownloadAttachments,
                    ),
                )
            },
            value = uiState.value.developerOptionsSettings.autoDownloadAttachments,
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 7,
            title = stringResource(resource = SharedRes.strings.settings_dev_cache),
        ),
    )

    // The three cache buttons reuse the clear-backups button label and send their events straight
    // away, with no confirmation dialog.
    settingsSubItemList.add(
        element = SettingsButtonSubItem(
            id = 8,
            title = stringResource(resource = SharedRes.strings.settings_dev_clear_work_orders),
            subtitle = stringResource(resource = SharedRes.strings.settings_dev_clear_cached_work_orders_now),
            onClick = {
                onSettingsEvent(SettingsEvent.ClearWorkOrderEvent)
            },
            buttonText = stringResource(resource = SharedRes.strings.settings_app_logs_clear_backups),
        ),
    )
    // Sends the same ClearWorkflowsAndConfigDataEvent that the offline cache page sends only after
    // its confirmation dialog.
    settingsSubItemList.add(
        element = SettingsButtonSubItem(
            id = 9,
            title = stringResource(resource = SharedRes.strings.settings_dev_clear_offline_db),
            subtitle = stringResource(resource = SharedRes.strings.settings_dev_clear_offline_geo_db_now),
            onClick = {
                onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
            },
            buttonText = stringResource(resource = SharedRes.strings.settings_app_logs_clear_backups),
        ),
    )

    settingsSubItemList.add(
        element = SettingsButtonSubItem(
            id = 10,
            title = stringResource(resource = SharedRes.strings.settings_dev_dev_clear_artifacts),
            subtitle = stringResource(resource = SharedRes.strings.settings_dev_clear_all_artifacts_now),
            onClick = {
                onSettingsEvent(SettingsEvent.ClearArtifactsEvent)
            },
            buttonText = stringResource(resource = SharedRes.strings.settings_app_logs_clear_backups),
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 11,
            title = stringResource(resource = SharedRes.strings.settings_dev_logging),
        ),
    )

    val showLogLevelDialog = remember {
        mutableStateOf(value = false)
    }
    // With no log level stored the subtitle is null, and the text sub-item then shows the title
    // alone.
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 12,
            title = stringResource(resource = SharedRes.strings.settings_dev_log_level),
            subtitle = uiState.value.developerOptionsSettings.logLevel?.name,
        ) {
            showLogLevelDialog.value = true
        },
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 13,
            title = stringResource(resource = SharedRes.strings.settings_dev_appearance),
        ),
    )

    val showThemeDialog = remember {
        mutableStateOf(value = false)
    }
    // The subtitle is the theme's toString, not the localized label used in the theme dialog.
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 14,
            title = stringResource(resource = SharedRes.strings.settings_dev_appearance_theme),
            subtitle = uiState.value.developerOptionsSettings.theme?.toString(),
        ) {
            showThemeDialog.value = true
        },
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 15,
            title = stringResource(resource = SharedRes.strings.settings_welvavex_connect_login_header),
        ),
    )

    // A title-less button that is not added to the list by itself; it is only shown inside the
    // combined row below.
    val loginButton = SettingsButtonSubItem(
        id = 17,
        title = "",
        onClick = {
            onSettingsEvent(SettingsEvent.WelvavexConnectLoginEvent)
        },
        buttonText = stringResource(resource = SharedRes.strings.settings_welvavex_connect_login),
    )
    // The switch and the login button share this single row. Its toggle reads
    // enableWelvavexConnectLogin, and its click sends the negated value.
    settingsSubItemList.add(
        element = SettingsSwitchSubItemWithSettingsButtonSubItem(
            id = 16,
            title = stringResource(resource = SharedRes.strings.settings_enable_welvavex_connect_login),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetWelvavexConnectLoginEnableEvent(
                        isEnabled = !uiState.value.developerOptionsSettings.enableWelvavexConnectLogin,
                    ),
                )
            },
            value = uiState.value.developerOptionsSettings.enableWelvavexConnectLogin,
            settingsButtonSubItem = loginButton,
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 18,
            title = stringResource(SharedRes.strings.settings_modus_ui_components_demo),
        ),
    )

    // Calls onDemo directly, one of the few actions on these pages that sends no SettingsEvent.
    settingsSubItemList.add(
        element = SettingsTextSubItem(
            id = 19,
            title = stringResource(SharedRes.strings.demo),
        ) {
            onDemo()
        },
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 20,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_config_sync_option),
        ),
    )

    // The four switches below follow the same pattern: each sends its enable event with the
    // negation of the flag read from uiState at tap time.
    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 21,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_config_sync_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetConfigSyncOptionEnableEvent(
                        isEnabled = !uiState.value.developerOptionsSettings.enableConfigSyncOption,
                    ),
                )
            },
            value = uiState.value.developerOptionsSettings.enableConfigSyncOption,
        ),
    )

    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 22,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_field_validation_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetFieldValidationOptionEnableEvent(
                        isEnabled = !uiState.value.developerOptionsSettings.enableFieldValidationOption,
                    ),
                )
            },
            value = uiState.value.developerOptionsSettings.enableFieldValidationOption,
        ),
    )

    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 23,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_field_validation_sync_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetFieldValidationSyncOptionEnableEvent(
                        isEnabled = !uiState.value.developerOptionsSettings.enableFieldValidationSyncOption,
                    ),
                )
            },
            value = uiState.value.developerOptionsSettings.enableFieldValidationSyncOption,
        ),
    )

    settingsSubItemList.add(
        element = SettingsHeaderSubItem(
            id = 24,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_smart_forms_option),
        ),
    )

    settingsSubItemList.add(
        element = SettingsSwitchSubItem(
            id = 25,
            title = stringResource(resource = SharedRes.strings.settings_dev_enable_smart_forms_sync_option),
            onClick = {
                onSettingsEvent(
                    SettingsEvent.SetSmartFormsSyncOptionEnableEvent(
                        isEnabled = !uiState.value.developerOptionsSettings.enableSmartFormsSyncOption,
                    ),
                )
            },
            value = uiState.value.developerOptionsSettings.enableSmartFormsSyncOption,
        ),
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Passes null for the permission state, so no location snackbar appears on this page.
        SettingsSubView(
            uiState,
            locationPermissionState = null,
            title = stringResource(
                resource = SharedRes.strings.settings_about_developer_settings,
            ),
            items = settingsSubItemList,
            onSettingsEvent,
            windowSize,
        )

        // At most one dialog is shown, in this order of priority.
        when {
            showDirectoryServerUrlDialog.value -> {
                // An absent URL seeds the field with an empty string.
                DirectoryServerUrlDialog(
                    showDirectoryServerUrlDialog,
                    textValue = uiState.value.developerOptionsSettings.directoryServerUrl ?: "",
                    { onSettingsEvent(it) },
                )
            }
            showLogLevelDialog.value -> {
                // The choices come from uiState.logLevels; the stored level only decides which
                // radio button starts selected.
                LogLevelDialog(
                    showLogLevelDialog,
                    initialValue = uiState.value.developerOptionsSettings.logLevel,
                    logLevels = uiState.value.logLevels,
                    onSettingsEvent = { onSettingsEvent(it) },
                )
            }
            showThemeDialog.value -> {
                // The themes are always listed in the order Light, System, Dark.
                ThemeDialog(
                    showThemeDialog,
                    initialValue = uiState.value.developerOptionsSettings.theme,
                    themes = arrayOf(Theme.Light, Theme.System, Theme.Dark),
                    { onSettingsEvent(it) },
                )
            }
        }
    }
}

/**
 * Wraps one sub-item in a full-width surface at least the list-item height tall; the row content
 * is chosen by the item's type.
 */
@Composable
fun SettingsListSubItem(item: SettingsSubItem) {
    val baseModifier = Modifier
        .kmpTestTag("settingsListSubItem")
        .fillMaxWidth()
        .heightIn(min = RowDimensions.settingsListItemHeight)
    // Only text sub-items get a whole-row click; switch, button and other items handle taps in
    // their own controls, so their rows stay plain.
    val modifier = when (item) {
        is SettingsTextSubItem -> {
            val enabled = item.enabled
            // No onClick means no clickable modifier at all, so the row has no ripple and no focus
            // stop.
            if (item.onClick == null) {
                baseModifier
            } else {
                // Remembered against the item, so the handler is rebuilt only when a different
                // item value arrives.
                val handleOnClick = remember<() -> Unit>(item) { { item.onClick?.invoke() } }
                // A disabled item keeps the clickable modifier but ignores taps;
                // SettingsTextSubItem hides its chevron under the same condition.
                baseModifier.clickable(enabled = enabled, onClick = handleOnClick)
            }
        }
        else -> baseModifier
    }
    Surface(modifier) {
        // The row content follows the sub-item's type.
        SettingsListSubItemContent(item)
    }
}

/**
 * Text column weighted to take all the width left over, so the chevron stays at the row's end
 * however long the title is.
 */
@Composable
internal fun RowScope.SettingsTextSubItem(item: SettingsTextSubItem) {
    Column(modifier = Modifier.weight(1f)) {
        ProvideTextStyle(ModusTheme.typography.body1) { Text(text = item.title) }
        if (item.subtitle != null) {
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) { Text(text = item.subtitle) }
        }
    }
    // The chevron appears only when tapping would do something: an onClick exists and the item is
    // enabled, the same rule used for the row's click.
    if (item.onClick != null && item.enabled) {
        Icon(painterResource(SharedRes.images.chevron_right), contentDescription = null, modifier = Modifier.size(RowDimensions.settingsListItemIconHeight))
    }
}

// Switch sub-item: a text column taking the remaining row width, followed by a
// switch bound to the item's value.
@Composable
fun RowScope.SettingsSwitchSubItem(item: SettingsSwitchSubItem) {
    // Local checked state starts from item.value and is afterwards changed only by this switch's
    // own taps, so the switch moves at once without waiting for the event to come back through
    // uiState.
    var checked by remember {
        mutableStateOf(item.value)
    }

    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top
    ) {
        ProvideTextStyle(value = ModusTheme.typography.body1) {
            Text(item.title)
        }
        item.subtitle?.let { subtitle ->
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(value = ModusTheme.typography.body2) {
                Text(subtitle)
            }
        }
    }
    Switch(
        checked = checked,
        onCheckedChange = remember(item) {
            {
                // The local state is set first so the switch redraws at once, and then
                // item.onClick runs; the callers here negate the stored value rather than using
                // the new checked value.
                checked = it
                item.onClick()
            }
        },
        modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
        enabled = item.enabled,
        colors = SwitchDefaults.colors(
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = ModusTheme.colors.onSurfaceContainerLowest,
        )
    )
}

/**
 * Section header inside a sub-page list: a fixed 62 dp row with its text aligned to the bottom, so
 * the title sits just above the rows it heads.
 */
@Composable
fun RowScope.SettingsHeaderSubItem(
    item: SettingsHeaderSubItem,
) {
    Column(
        modifier = Modifier.weight(1f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .padding(
                    start = 4.dp,
                    top = 0.dp,
                    end = 4.dp,
                    bottom = 8.dp
                ),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = item.title,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )
        }
    }
}

/**
 * The event to run on confirm is held by the caller in openFolderDialogEvent. Confirm sends it if
 * there is one, then clears it and closes; dismiss clears and closes without sending.
 */
@Composable
fun OpenFolderDialog(
    showDialogState: MutableState<Boolean>,
    openFolderDialogEvent: MutableState<SettingsEvent?>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) = GenericDialog(
    value = "",
    dialogProperties = GenericDialogProperties(
        title = text(SharedRes.strings.settings_app_logs_dialog_open_folder_title),
        message = text(SharedRes.strings.settings_app_logs_dialog_open_folder_description),
        negativeButtonText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_cancel),
        positiveButtonText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_confirm),
    ),
    onConfirmButton = {
        openFolderDialogEvent.value?.let(onSettingsEvent)
        openFolderDialogEvent.value = null
        showDialogState.value = false
    },
    onDismissButton = {
        openFolderDialogEvent.value = null
        showDialogState.value = false
    },
)

// Confirmation dialogs of the settings screen that clear logs, backups, workflows and
// configuration, and offline map areas. Confirming sends the matching event and closes
// the dialog; dismissing only closes it.
@Composable
fun ClearLogsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // The value is an empty string because the dialog has no input, and the confirm lambda ignores
    // what it receives. The event is sent before the flag is cleared.
    GenericDialog(
        Modifier.kmpTestTag("clearLogsDialog"),
        "",
        dialogProperties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_title),
            message = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_description),
            negativeButtonText = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_cancel),
            positiveButtonText = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_confirm),
        ),
        onConfirmButton = { _ ->
            onSettingsEvent(SettingsEvent.ClearLogsEvent)
            showDialogState.value = false
        },
        onDismissButton = {
            showDialogState.value = false
        }
    )
}

/**
 * Confirming sends SettingsEvent.ClearBackupsEvent. Its strings come from the same app-logs group as
 * ClearLogsDialog.
 */
@Composable
fun ClearBackupsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    GenericDialog(
        Modifier.kmpTestTag("clearBackupsDialog"),
        "",
        dialogProperties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_title),
            message = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_description),
            negativeButtonText = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_cancel),
            positiveButtonText = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_confirm),
        ),
        onConfirmButton = { _ ->
            onSettingsEvent(SettingsEvent.ClearBackupsEvent)
            showDialogState.value = false
        },
        onDismissButton = {
            showDialogState.value = false
        }
    )
}

@Composable
fun ClearWorkflowsAndConfigDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Sends ClearWorkflowsAndConfigDataEvent on confirm, the step that the offline cache page's
    // first button leads to.
    GenericDialog(
        Modifier.kmpTestTag("clearWorkflowsAndConfigDialog"),
        "",
        dialogProperties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_title),
            message = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_description),
            negativeButtonText = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_cancel),
            positiveButtonText = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_confirm),
        ),
        onConfirmButton = { _ ->
            onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
            showDialogState.value = false
        },
        onDismissButton = {
            showDialogState.value = false
        }
    )
}

@Composable
fun ClearOfflineMapAreasDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Sends ClearOfflineMapAreasDataEvent on confirm; cancel only clears the flag.
    GenericDialog(
        Modifier.kmpTestTag("clearOfflineMapAreasDialog"),
        "",
        dialogProperties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_title),
            message = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_description),
            negativeButtonText = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_cancel),
            positiveButtonText = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_confirm),
        ),
        onConfirmButton = { _ ->
            onSettingsEvent(SettingsEvent.ClearOfflineMapAreasDataEvent)
            showDialogState.value = false
        },
        onDismissButton = {
            showDialogState.value = false
        }
    )
}

/**
 * Antenna height editor built on ValidatingDialog; it saves only a non-zero number and closes
 * after sending it.
 */
@Composable
fun SettingsAntennaHeightDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // The message is formatted with 0, the one value the check below rejects besides text that is
    // not a number.
    val errorMsg = stringResource(SharedRes.strings.settings_gps_antenna_height_too_low, 0)
    ValidatingDialog(
        modifier = Modifier.kmpTestTag("antennaHeightDialog"),
        title = stringResource(SharedRes.strings.settings_gps_antenna_height),
        textValue = textValue,
        /** Now validate the text - zero is now not allowed - must be +ve or -ve */
        onValidate = { text ->
            val valid = when {
                text.isBlank() || text == "." -> false
                else -> text.toFloatOrNull()?.let { it != 0f } ?: false  // Now zero not allowed (or other non-numeric)
            }
            if (!valid) errorMsg else null
        },
        keyboardType = KeyboardType.Decimal,
        onConfirm = { newHeight ->
            onSettingsEvent(SettingsEvent.SetAntennaHeightEvent(newHeight.toDouble()))
            showDialogState.value = false
        },
        onClose = { showDialogState.value = false },
    )
}

/**
 * Picking an interval sends it and closes the sheet; Reset sends the first download option and
 * leaves the sheet open, so the user sees the reset value selected.
 */
@Composable
fun DownloadIntervalSelectionSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>,
) {
    IntervalSelectionSheet(
        currentSelection = selectedInterval,
        intervals = SettingsOptions.downloadIntervalOptions,
        title = stringResource(SharedRes.strings.settings_sync_download_interval),
        onSelect = { interval ->
            onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(interval))
            showDownloadIntervalSheet.value = false
        },
        onDismiss = { showDownloadIntervalSheet.value = false },
        onReset = { onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(SettingsOptions.downloadIntervalOptions.first())) },
    )
}

/**
 * Same shape as the download sheet, over the max upload frequency options and their event.
 */
@Composable
fun MaxUploadFrequencySheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showMaxUploadFrequencySheet: MutableState<Boolean>,
) {
    IntervalSelectionSheet(
        currentSelection = selectedInterval,
        intervals = SettingsOptions.maxUploadFrequencyOptions,
        title = stringResource(SharedRes.strings.settings_sync_max_upload_frequency),
        onSelect = { interval ->
            onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(interval))
            showMaxUploadFrequencySheet.value = false
        },
        onDismiss = { showMaxUploadFrequencySheet.value = false },
        onReset = { onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(SettingsOptions.maxUploadFrequencyOptions.first())) },
    )
}

/**
 * Same shape again, for the regular sync interval, with the callbacks remembered so the sheet gets
 * stable lambdas across recompositions.
 */
@Composable
fun RegularSyncIntervalSheet(
    selectedInterval: String?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showRegularSyncIntervalSheet: MutableState<Boolean>,
) {
    IntervalSelectionSheet(
        currentSelection = selectedInterval,
        intervals = SettingsOptions.syncOnOpenOptions,
        title = stringResource(SharedRes.strings.settings_sync_regular_sync_interval),
        onSelect = remember(showRegularSyncIntervalSheet, onSettingsEvent) {
            { selected ->
                onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(selected))
                showRegularSyncIntervalSheet.value = false
            }
        },
        onDismiss = remember(showRegularSyncIntervalSheet) {
            { showRegularSyncIntervalSheet.value = false }
        },
        onReset = remember(onSettingsEvent) {
            {
                onSettingsEvent(
                    SettingsEvent.SyncRegularIntervalEvent(
                        SettingsOptions.syncOnOpenOptions.first(),
                    ),
                )
            }
        },
    )
}

/**
 * Bottom sheet with rounded top corners; dismissing it by gesture or by tapping outside calls
 * onDismiss. A null current selection is passed on as an empty string.
 */
@Composable
fun IntervalSelectionSheet(
    currentSelection: String?,
    intervals: List<IntervalOption>,
    title: String,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit,
    onReset: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape =
            RoundedCornerShape(
                topStart = 16.dp,
                topEnd = 16.dp,
            ),
    ) {
        intervalSelectionSheetContent(title, intervals, onSelect, onReset, onDismiss, currentSelection.orEmpty())
    }
}

// Returns the error message for a non-numeric or too small value, or an empty string when valid.
fun validateDouble(
    value: String,
    minValue: Double,
    tooSmallMessage: String,
): String {
    // Examples with minValue 0.0: "" returns "" (empty is accepted), "abc" and "-1" return the
    // message, "0" and "2.5" return "". Non-numeric text gets the same message as too-small text,
    // and the !! is reached only after the first branch has ruled out a null number for non-empty
    // text.
    val number = value.toDoubleOrNull()
    return when {
        (value.isNotEmpty() && number == null) -> tooSmallMessage
        (value.isNotEmpty() && number!! < minValue) -> tooSmallMessage
        else -> ""
    }
}


@Composable
fun DirectoryServerUrlDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (event: SettingsEvent) -> Unit,
) {
    // Seeded with textValue so the edit field starts with the text passed in rather than empty.
    // Remembered, so the typed text survives recompositions.
    val viewState = remember {
        TextFieldState().apply {
            updateTextFieldState(textValue)
        }
    }

    // value receives the starting text, but the confirm lambda ignores the input it is given;
    // directoryServerUrlOnSubmit reads the URL from viewState, where the editor writes every
    // keystroke.
    GenericDialog(
        value = textValue,
        dialogProperties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.settings_dev_password),
            positiveButtonText = stringResource(SharedRes.strings.settings_dialog_ok),
        ),
        onConfirmButton = { input ->
            directoryServerUrlOnSubmit(
                showDialogState = showDialogState,
                onSettingsEvent = onSettingsEvent,
                viewState = viewState,
                text = input,
            )
        },
        onDismissButton = { showDialogState.value = false },
        customDialogBodyContent = {
            directoryServerUrlDialogContent(
                viewState = viewState,
                onSettingsEvent = onSettingsEvent,
            )
        },
    )
}

/**
 * Single-line outlined text field bound to a TextFieldState: each edit updates the field, the
 * state's text and its error, and Done hides the keyboard before calling onImeActionDone.
 */
@Composable
fun EditTextView(
    viewState: TextFieldState,
    onImeActionDone: () -> Unit,
    onValidate: (String) -> String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val focusRequester = remember { FocusRequester() }
    // Both flows are collected as Compose state, so a change to the error text redraws the error
    // styling and the message under the field.
    val textValue by viewState.textFieldState.collectAsState()
    val errorValue by viewState.errorState.collectAsState()
    // Seeded once from the state's text with the cursor at the end; after that the local value is
    // the one the field shows, so the cursor and selection survive the round trip through the
    // flow.
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text = textValue,
                selection = TextRange(textValue.length)
            )
        )
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val textFieldValue = textFieldValueState.value

    // isError is on whenever the validator returned non-blank text, and the supporting text shows
    // that same string, which is empty when the input is accepted.
    ModusOutlineTextField(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("editTextView")
            .focusRequester(focusRequester),
        value = textFieldValue,
        onValueChange = { value: TextFieldValue ->
            editTextViewOnValueChange(
                viewState = viewState,
                onValidate = onValidate,
                textFieldValue = textFieldValueState,
                value = value,
            )
        },
        isError = errorValue.isNotBlank(),
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType, // Set into special keyboard with the passed inputted type
            imeAction = ImeAction.Done // Finished the input
        ),
        keyboardActions = KeyboardActions(onDone = {
            editTextViewOnDone(
                keyboardController = keyboardController,
                focusManager = focusManager,
                onImeActionDone = onImeActionDone,
                scope = this,
            )
        }),
        maxLines = 1,
        supportingText = { Text(errorValue) },
    )

    // Keyed on Unit, so focus is asked for once, when the field first appears, and the keyboard
    // can open with the dialog.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

// Keeps the typed text in the field and in the view state, and shows what the validation says of it.
private fun editTextViewOnValueChange(
    viewState: TextFieldState,
    onValidate: (String) -> String,
    textFieldValue: MutableState<TextFieldValue>,
    value: TextFieldValue,
) {
    // The local value is set first to keep the user's cursor and selection; the validator then
    // runs on every keystroke against the new text.
    textFieldValue.value = value
    viewState.updateTextFieldState(value.text)
    viewState.updateErrorState(onValidate(value.text))
}

// Done on the keyboard: hides it and clears the focus, then runs the caller's action.
private fun editTextViewOnDone(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    onImeActionDone: () -> Unit,
    scope: KeyboardActionScope,
) {
    // The controller can be null where no software keyboard controller is provided, hence the safe
    // call; focus is still cleared and the action still runs.
    keyboardController?.hide()
    focusManager.clearFocus()
    onImeActionDone()
}

/**
 * Text field for developer settings with no validation and no error display; the field's test tag
 * is fixed whatever it edits.
 */
@Composable
fun DevSettingsEditTextView(
    viewState: TextFieldState,
    isSelected: Boolean = false,
    onImeActionDone: () -> Unit
) {
    // Requested once on first composition, like EditTextView, so the field takes focus as the
    // dialog opens.
    val focusRequester = remember { FocusRequester() }
    val text: String by viewState.textFieldState.collectAsState()

    // When selected, the whole text is pre-selected; otherwise the cursor is placed at the end
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text,
                if (isSelected) TextRange(0, text.length) else TextRange(text.length)
            )
        )
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Updates the local value, which keeps the selection, and the shared state, which the dialog
    // reads on confirm.
    val onValueChange = remember(viewState) {
        { it: TextFieldValue ->
            textFieldValueState.value = it
            viewState.updateTextFieldState(it.text)
        }
    }

    // Remembered against the three values it uses, so the keyboard action keeps a stable lambda
    // across recompositions.
    val onDone = remember(keyboardController, focusManager, onImeActionDone) {
        { _: KeyboardActionScope ->
            keyboardController?.hide()
            focusManager.clearFocus()
            onImeActionDone()
        }
    }

    ModusOutlineTextField(
        value = textFieldValueState.value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("passwordEditTextView")
            .focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = onDone),
        maxLines = 1
    )

    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

/**
 * Radio list of log levels. The choice is held as an Int code, null when nothing is stored, and
 * converted back with LogLevel.fromIntCode when sent.
 */
@Composable
fun LogLevelDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: LogLevel?,
    logLevels: Array<LogLevel>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Seeded from the stored level only on first composition; later taps change it without
    // touching uiState until OK is pressed.
    val selectedOption = remember { mutableStateOf(initialValue?.intCode) }
    val genericDialogProperties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_log_level),
        positiveButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
    )
    // Closes the dialog, records the code and sends LogLevelEvent with the level rebuilt from its
    // own code.
    val onLogLevelSelected = remember(showDialogState, onSettingsEvent) {
        { level: LogLevel ->
            showDialogState.value = false
            selectedOption.value = level.intCode
            onSettingsEvent(
                SettingsEvent.LogLevelEvent(
                    LogLevel.fromIntCode(level.intCode)
                )
            )
        }
    }
    val onDismiss = remember(showDialogState) {
        { showDialogState.value = false }
    }
    // value is the stored level, but OK ignores it and uses the selected code; with nothing
    // selected OK only closes, so no event is sent.
    GenericDialog(
        value = initialValue,
        dialogProperties = genericDialogProperties,
        // OK sends the level picked in the list; with none picked it only closes.
        onConfirmButton = { _: LogLevel? -> selectedOption.value?.let { onLogLevelSelected(LogLevel.fromIntCode(it)) } ?: onDismiss() },
        onDismissButton = onDismiss
    ) {
        Column {
            // Tapping the row or its radio button sets the same code, so both targets select the
            // level.
            logLevels.forEach { level ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { selectedOption.value = level.intCode }
                ) {
                    RadioButton(
                        selected = selectedOption.value == level.intCode,
                        onClick = { selectedOption.value = level.intCode }
                    )
                    Text(level.name)
                }
            }
        }
    }
}

/**
 * Radio list of themes; selectedOption starts from the stored theme and OK sends it through
 * onThemeSelected.
 */
@Composable
fun ThemeDialog(
    showDialogState: MutableState<Boolean>,
    initialValue: Theme?,
    themes: Array<Theme>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val selectedOption = remember { mutableStateOf(initialValue) }
    val dialogProperties = GenericDialogProperties(
        title = stringResource(SharedRes.strings.settings_dev_appearance_theme),
        positiveButtonText = stringResource(SharedRes.strings.settings_dialog_ok)
    )

    // If no theme was stored and none was picked, OK sends ThemeEvent(Theme.Light), since
    // onThemeSelected falls back to the light theme.
    GenericDialog(
        value = initialValue,
        dialogProperties = dialogProperties,
        onConfirmButton = {
            onThemeSelected(showDialogState, onSettingsEvent, selectedOption, it ?: Theme.Light)
        },
        onDismissButton = { showDialogState.value = false },
        customDialogBodyContent = { themeDialogContent(themes, selectedOption) }
    )
}

/**
 * Asks whether to install TMM. Open app store goes through tmmInstallationNavigate; cancel closes
 * the dialog and calls onDismiss, so the caller can react to the refusal.
 */
@Composable
fun TMMInstallationConfirmationDialog(
    showDialogState: MutableState<Boolean>,
    navigatedToAppStore: MutableState<Boolean>,
    onDismiss: () -> Unit
) {
    GenericDialog(
        value = "",
        dialogProperties = GenericDialogProperties(
            title = stringResource(SharedRes.strings.tmm_installation_title),
            message = stringResource(SharedRes.strings.tmm_installation_message),
            positiveButtonText = stringResource(SharedRes.strings.open_app_store),
            negativeButtonText = stringResource(SharedRes.strings.cancel),
            positiveButtonStyle = ButtonStyle.PRIMARY,
            negativeButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
            titleTextStyle = ModusTheme.typography.h3,
            messageTextStyle = ModusTheme.typography.body1
        ),
        onConfirmButton = { tmmInstallationNavigate(showDialogState, navigatedToAppStore, it) },
        onDismissButton = {
            showDialogState.value = false
            onDismiss()
        },
        customDialogBodyContent = {}
    )
}

// Open app store: the dialog closes and the store opens; back in the app, the GPS page checks
// whether the manager got installed.
private fun tmmInstallationNavigate(
    showDialogState: MutableState<Boolean>,
    navigatedToAppStore: MutableState<Boolean>,
    value: String,
) {
    // The dialog flag is cleared and navigatedToAppStore is set before the store opens, so both
    // are already recorded when the app goes to the background.
    showDialogState.value = false
    navigatedToAppStore.value = true
    redirectToTMMStore()
}

private fun ignoreSettingsEvent(
    @Suppress("UNUSED_PARAMETER") event: SettingsEvent
) = Unit

private fun ignoreStringValue(
    @Suppress("UNUSED_PARAMETER") value: String
) = Unit

/**
 * Forwards every argument to SettingsView unchanged, with nothing added or defaulted.
 */
@Composable
private fun settingsViewUpdate(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    uriHandler: UriHandler,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onDemo: () -> Unit,
    onSwitch: () -> Unit,
    onNavigate: (String) -> Unit
) {
    SettingsView(
        uiState = uiState,
        locationState = locationState,
        locationPermissionState = locationPermissionState,
        uriHandler = uriHandler,
        onSettingsEvent = onSettingsEvent,
        onBack = onBack,
        onLogout = onLogout,
        onDemo = onDemo,
        onSwitch = onSwitch,
        onNavigate = onNavigate
    )
}

/**
 * Full-width column that centers the 665 dp-capped SettingsList on wide windows.
 */
@Composable
private fun mainSettingsViewContent(
    uiState: State<SettingsUiState>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    onLogout: () -> Unit,
    onSwitch: () -> Unit,
    windowSize: WindowWidthSizeClass,
    uriHandler: UriHandler
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SettingsList(
            uiState = uiState,
            onSettingsEvent = onSettingsEvent,
            onLogout = onLogout,
            onSwitch = onSwitch,
            windowSize = windowSize,
            uriHandler = uriHandler
        )
    }
}

// Holds the switch button, the click handlers for the settings list items, and the
// content of the settings sub-screen app bar and snackbar host.


@Composable
private fun SwitchButton(
    windowSize: WindowWidthSizeClass,
    onAccountEvent: (SettingsEvent) -> Unit,
    onClick: () -> Unit
) {
    // Compact windows show the switch icon with no label to save room; wider windows add the
    // localized label. The click is wrapped in SwitchEvent, so the handler decides when onClick
    // runs.
    ModusButton(
        text = if (windowSize == WindowWidthSizeClass.Compact) "" else stringResource(resource = SharedRes.strings.settings_switch_button),
        leadingIcon = SharedRes.images.ic_switch,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.SECONDARY,
        onClick = remember(onAccountEvent, onClick) {
            { onAccountEvent(SettingsEvent.SwitchEvent(onClick)) }
        },
        modifier = Modifier.kmpTestTag("switchButton")
    )
}

/**
 * This and the handlers below ignore the row id they receive; each sends SettingsItemSelectEvent
 * for its one fixed screen.
 */
private fun onGpsClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.GpsSettingsScreen))
}

private fun onWebsiteSecuredClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.SecuredWebmapSettingsScreen))
}

private fun onDeviceSettingsClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.DeviceSettingsScreen))
}

private fun onSyncSettingsClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.SyncSettingsScreen))
}

private fun onOfflineCacheClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.OfflineCacheScreen))
}

private fun onBackupDataClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.BackupDataSettingsScreen))
}

private fun onNetworkSettingsClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.NetworkSettingsScreen))
}

private fun onMediaAttachmentsClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.MediaAttachmentsSettingsScreen))
}

private fun onLearnMoreClicked(
    onAccountEvent: (SettingsEvent) -> Unit,
    uriHandler: UriHandler,
    supportUri: String,
    id: Int
) {
    // The help event is sent before openUri, so it has already been delivered even if opening the
    // address throws.
    onAccountEvent(SettingsEvent.AccessHelpEvent)
    uriHandler.openUri(supportUri)
}

private fun onAboutClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.AboutSettingsScreen))
}

/**
 * Circle centred on the draw area with a radius equal to its larger side, so it overflows the
 * area: a 40 by 30 box gets a radius of 40.
 */
private fun DrawScope.drawCircle(circleBackground: Color) {
    drawCircle(circleBackground, radius = this.size.maxDimension)
}



/**
 * Top bar of every sub-page: the title appears only when showTitleInTopAppBar is true, and the
 * back icon sends SettingsItemSelectEvent for the parent page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsSubViewTopBar(
    horizontalPadding: Dp,
    showTitleInTopAppBar: Boolean,
    title: String,
    onAccountEvent: (SettingsEvent) -> Unit,
    uiState: State<SettingsUiState>
) {
    TopAppBar(modifier = Modifier
        .background(ModusTheme.colors.surface)
        .padding(horizontal = horizontalPadding),
        title = {
        if (showTitleInTopAppBar) {
            ProvideTextStyle(value = ModusTheme.typography.h3) {
                Text(
                    title,
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier.kmpTestTag("subScreenTitle"),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }, navigationIcon = {
        IconButton(
            onClick = remember(onAccountEvent, uiState) {
                {
                    // The back step is launched in a new scope on Dispatchers.Default that is not
                    // tied to composition, so onAccountEvent runs off the main thread and the
                    // event handler must accept calls from a background thread.
                    CoroutineScope(Dispatchers.Default).launch {
                        settingsSubViewBack(onAccountEvent, uiState)
                    }
                }
            },
            modifier = Modifier.kmpTestTag("subScreenBackButton")
        ) {
            // Fixed 24 dp back icon with no content description.
            Image(
                painter = painterResource(SharedRes.images.ic_back),
                contentDescription = null,
                modifier = Modifier.size(DpSize(24.dp, 24.dp))
            )
        }
    })
}

// Snackbar host content: reads the scaffold's host state and shows nothing itself.
@Composable
private fun SettingsSubViewSnackbar(
    scaffoldState: ScaffoldState,
    snackbarHostState: SnackbarHostState
) {
    scaffoldState.snackbarHostState
}

// Settings sub-screen content: a scaffold-hosted surface with a scrollable list, a
// location-permission snackbar, and the dialogs that follow the permission state.
@Composable
private fun settingsSubViewContent(
    horizontalPadding: Dp,
    showTitleInTopAppBar: Boolean,
    title: String,
    items: List<SettingsSubItem>,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    locationPermissionState: State<LocationPermissionState>?,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    controller: PermissionsController,
    uiState: State<SettingsUiState>,
    paddingValues: PaddingValues,
) {
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(ModusTheme.colors.surface)
    ) {
        Box(
            modifier = Modifier.kmpTestTag("subScreenList").fillMaxSize(),
            contentAlignment = Alignment.TopCenter
        ) {
            // Remembered here, so the list keeps its scroll position across recompositions of the
            // sub-page.
            val state = rememberLazyListState()
            LazyListScrollable(
                modifier = Modifier.padding(horizontal = horizontalPadding),
                state = state,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The title is shown in the list only when the top app bar doesn't show it
                if (!showTitleInTopAppBar) {
                    // On wider windows the title becomes the first list item, spaced 16 dp from
                    // the rows like any other item.
                    item { Text(title) }
                }
                items(items) { item -> SettingsListSubItem(item) }
            }
            // The permission snackbar is aligned to the top of the list area; its action launches
            // requestLocationPermission in the sub-page scope, so a pending launch is dropped if
            // the page leaves composition.
            PermissionDisabledSnackbar(
                Modifier.align(Alignment.TopCenter),
                scaffoldState.snackbarHostState,
                {
                    scope.launch {
                        requestLocationPermission(
                            locationPermissionState,
                            showPermissionMoreInfoDialog,
                            onSettingsEvent
                        )
                    }
                }
            )
            if (showPermissionMoreInfoDialog.value) {
                // OK opens the app's system settings through the PermissionsController and then
                // closes; the negative button only closes.
                GenericDialog(
                    value = "",
                    dialogProperties = GenericDialogProperties(
                        title = text(SharedRes.strings.dialog_location_disabled_title),
                        message = text(SharedRes.strings.dialog_location_disabled_message),
                        negativeButtonText = text(SharedRes.strings.dialog_location_disabled_negative),
                        positiveButtonText = text(SharedRes.strings.dialog_location_disabled_positive)
                    ),
                    onDismissButton = { showPermissionMoreInfoDialog.value = false },
                    onConfirmButton = {
                        controller.openAppSettings()
                        showPermissionMoreInfoDialog.value = false
                    }
                )
            }
            // The progress dialog follows uiState alone: its dismiss callback does nothing, so it
            // closes only when showProgressDialog turns false.
            if (uiState.value.showProgressDialog) {
                ShowProgressDialog(
                    uiState.value.progressMessage,
                    {},
                    null
                )
            }
        }
    }
}

// Retry asks for the location again; once it is denied for good, the dialog tells where to allow it.
private fun requestLocationPermission(
    locationPermissionState: State<LocationPermissionState>?,
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Denied re-sends EnableLocationTrackingEvent(true); any other state, including a null
    // permission state, opens the more-info dialog.
    if (locationPermissionState?.value == LocationPermissionState.Denied) {
        onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(true))
    } else {
        showPermissionMoreInfoDialog.value = true
    }
}

// Back from a sub-screen: the location status goes back to the GPS page, developer options to
// About, every other page to the main list.
internal fun settingsSubViewBack(onAccountEvent: (SettingsEvent) -> Unit, uiState: State<SettingsUiState>) {
    // Example: on LocationStatusScreen, back sends SettingsItemSelectEvent(GpsSettingsScreen); on
    // SyncSettingsScreen it sends MainSettingsScreen.
    val parent = when (uiState.value.currentScreen) {
        SettingsViewScreen.LocationStatusScreen -> SettingsViewScreen.GpsSettingsScreen
        SettingsViewScreen.DeveloperOptionsScreen -> SettingsViewScreen.AboutSettingsScreen
        else -> SettingsViewScreen.MainSettingsScreen
    }
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(parent))
}

private fun gpsSettingsItemsValue(items: State<List<SettingsSubItem>>): List<SettingsSubItem> = items.value

internal fun forwardGpsSettingsEvent(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun onSecuredWebmapLoginClick(
    uiState: State<SettingsUiState>,
    scope: CoroutineScope,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Sends the client id and OAuth base URL read from uiState at tap time, then runs
    // securedWebmapSetting as a coroutine in the page's scope.
    onSettingsEvent(
        SettingsEvent.SecureWebmapLoginRequest(
            uiState.value.securedWebmapSettings.clientId,
            uiState.value.securedWebmapSettings.oAuthBaseUrl
        )
    )
    scope.launch { securedWebmapSetting() }
}

/**
 * Builds the GPS page rows from a GpsSettings snapshot; listOfNotNull drops the rows that do not
 * apply. Android with TMM on gives metric, TMM and location status (3 rows); Android with TMM off
 * adds antenna height (4); desktop with TMM off gives metric, antenna height and location status
 * (3).
 */
internal fun gpsSettingsItems(
    gpsSettings: GpsSettings,
    localisedAntennaHeight: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showTMMInstallationDialog: MutableState<Boolean>,
    showAntennaHeightDialog: MutableState<Boolean>
) = listOfNotNull(
    SettingsSwitchSubItem(
        id = 1,
        title = text(SharedRes.strings.settings_gps_use_metric_units),
        value = gpsSettings.useMetricUnitsEnabled,
        onClick = {
            onSettingsEvent(SettingsEvent.EnableUseMetricUnitsEvent(!gpsSettings.useMetricUnitsEnabled))
        },
    ),
    if (PLATFORM_NAME != PlatformName.DESKTOP) {
        // The TMM switch is left out on desktop. The toggle negates the gpsSettings passed in, so
        // the list must be rebuilt after each change for a second tap to flip the new value.
        SettingsSwitchSubItem(
            id = 2,
            title = text(SharedRes.strings.settings_gps_welvavex_mobile_manager_title),
            subtitle = text(SharedRes.strings.settings_gps_welvavex_mobile_manager_subtitle),
            value = gpsSettings.useWelvavexMobileManager,
            onClick = {
                val newValue = !gpsSettings.useWelvavexMobileManager
                onSettingsEvent(
                    SettingsEvent.UpdateGpsSettingsEvent(
                        gpsSettings.copy(useWelvavexMobileManager = newValue)
                    )
                )
                // Enabling TMM without the app installed asks the user to install it first
                if (newValue && !isTMMInstalled()) {
                    // In this branch the copied settings with TMM on have already been sent, but
                    // ToggleWelvavexMobileManagerEvent is not sent.
                    showTMMInstallationDialog.value = true
                } else {
                    // Sent only when turning TMM off, or turning it on while it is installed; the
                    // install dialog path skips this event.
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(newValue))
                }
            }
        )
    } else {
        null
    },
    if (!gpsSettings.useWelvavexMobileManager) {
        // Antenna height is editable only while TMM is off; the row opens the antenna height
        // dialog through its flag.
        SettingsTextSubItem(
            id = 3,
            title = text(SharedRes.strings.settings_gps_antenna_height),
            subtitle = localisedAntennaHeight,
            onClick = {
                showAntennaHeightDialog.value = true
            }
        )
    } else {
        null
    },
    SettingsTextSubItem(
        id = 5,
        title = text(SharedRes.strings.settings_gps_location_status),
        onClick = {
            onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.LocationStatusScreen))
        }
    )
)

/**
 * OK closes the dialog first and then sends the text from the shared state; the Done path in the
 * editor sends first and closes afterwards, and both send the same text.
 */
private fun onSslTrustStoreDialogConfirm(
    showSslTrustStoreDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState
) {
    showSslTrustStoreDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
}

@Composable
private fun networkSslTrustStoreEditor(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showSslTrustStoreDialog: MutableState<Boolean>
) {
    // Done on the keyboard saves the current text and closes the dialog, the same result as the
    // dialog's OK button.
    val onConfirm: () -> Unit = remember(onSettingsEvent, viewState, showSslTrustStoreDialog) {
        {
            onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
            showSslTrustStoreDialog.value = false
        }
    }
    // The validator always returns an empty string, so this field never shows an error and accepts
    // any text, including blank.
    val onValueChange: (String) -> String = remember { { "" } }
    EditTextView(
        viewState = viewState,
        onImeActionDone = onConfirm,
        onValidate = onValueChange
    )
}

/**
 * Type counterpart of onSslTrustStoreDialogConfirm: close, then send SslTrustStoreTypeEvent with
 * the edited text.
 */
private fun onSslTrustStoreTypeDialogConfirm(
    showSslTrustStoreTypeDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState
) {
    showSslTrustStoreTypeDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
}

@Composable
private fun networkSslTrustStoreTypeEditor(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showSslTrustStoreTypeDialog: MutableState<Boolean>
) {
    // Done saves the type and closes, matching OK on the type dialog.
    val onConfirm: () -> Unit = remember(onSettingsEvent, viewState, showSslTrustStoreTypeDialog) {
        {
            onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
            showSslTrustStoreTypeDialog.value = false
        }
    }
    val onValueChange: (String) -> String = remember { { "" } }
    EditTextView(
        viewState = viewState,
        onImeActionDone = onConfirm,
        onValidate = onValueChange
    )
}

private fun forwardOfflineCacheEvent1(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun forwardOfflineCacheEvent2(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

// Location tracking runs while the location status screen is shown
private fun DisposableEffectScope.locationStatusDisposableEffect(
    onSettingsEvent: (SettingsEvent) -> Unit
): DisposableEffectResult {
    // Enables tracking when the effect starts, and returns the onDispose result that disables it
    // again, for use as the body of a DisposableEffect.
    onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(true))
    return onDispose {
        onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(false))
    }
}

private fun forwardDeveloperOptionsEvent1(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun forwardDeveloperOptionsEvent2(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

private fun forwardDeveloperOptionsEvent3(
    onSettingsEvent: (SettingsEvent) -> Unit,
    event: SettingsEvent,
) {
    onSettingsEvent(event)
}

@Composable
internal fun SettingsSubItemWithModusAccordianTitle(item: SettingsSubItemWithModusAccordian) {
    // One line, no soft wrap, ellipsis at the end, so a long accordion title never pushes the row
    // taller.
    Text(
        modifier = Modifier.kmpTestTag("textSubItemTitle"),
        text = item.title,
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

@Composable
internal fun SettingsButtonSubItemTitle(
    item: SettingsButtonSubItem
) {
    // Same one-line title style as the accordion title, with the same test tag.
    Text(
        modifier = Modifier.kmpTestTag("textSubItemTitle"),
        text = item.title,
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

@Composable
internal fun SettingsButtonSubItemSubtitle(
    item: SettingsButtonSubItem
) {
    // A null subtitle shows as empty text. With softWrap false, text breaks only at explicit
    // newlines, so a subtitle without a newline stays one line and is cut with an ellipsis despite
    // maxLines 2.
    Text(
        modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
        text = item.subtitle.orEmpty(),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 2,
    )
}

private fun openFolderDialogConfirm(openFolderDialogEvent: MutableState<SettingsEvent?>, showDialogState: MutableState<Boolean>, onSettingsEvent: (SettingsEvent) -> Unit, it: String) {
    // Same steps as OpenFolderDialog's confirm: run the held event if there is one, clear it, then
    // close; the String argument is not read.
    openFolderDialogEvent.value?.let { onSettingsEvent(it) }
    openFolderDialogEvent.value = null
    showDialogState.value = false
}

//region Dialogs
private fun clearLogsDialogConfirm(onSettingsEvent: (SettingsEvent) -> Unit, showDialogState: MutableState<Boolean>, it: String) {
    // The four confirm helpers here send their clear event first and then clear the flag, and none
    // reads its String argument.
    onSettingsEvent(SettingsEvent.ClearLogsEvent)
    showDialogState.value = false

}

private fun clearBackupsDialogConfirm(onSettingsEvent: (SettingsEvent) -> Unit, showDialogState: MutableState<Boolean>, it: String) {
    onSettingsEvent(SettingsEvent.ClearBackupsEvent)
    showDialogState.value = false
}

private fun clearWorkflowsAndConfigDialogConfirm(onSettingsEvent: (SettingsEvent) -> Unit, showDialogState: MutableState<Boolean>, it: String) {
    onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
    showDialogState.value = false
}

private fun clearOfflineMapAreasDialogConfirm(onSettingsEvent: (SettingsEvent) -> Unit, showDialogState: MutableState<Boolean>, it: String) {
    onSettingsEvent(SettingsEvent.ClearOfflineMapAreasDataEvent)
    showDialogState.value = false
}

/**
 * validateDouble with a minimum of 0.0: "-1" returns the message, "0" and "3" return an empty
 * string. The result is never null, even though the return type allows it.
 */
private fun antennaHeightValueValidator(
    errorMessage: String,
    value: String
): String? =
    validateDouble(value = value, minValue = 0.0, tooSmallMessage = errorMessage)

private fun antennaHeightDialogConfirm(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    newValue: String
) {
    showDialogState.value = false
    // Text that does not parse is sent as 0.0: "abc" sends SetAntennaHeightEvent(0.0).
    onSettingsEvent(SettingsEvent.SetAntennaHeightEvent(newValue.toDoubleOrNull() ?: 0.0))
}

/**
 * These three helpers repeat the sheet callbacks: send the chosen interval, then clear the sheet's
 * flag.
 */
private fun downloadIntervalSelected(
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>,
    interval: IntervalOption
) {
    onSettingsEvent(SettingsEvent.SyncDownloadIntervalEvent(interval))
    showDownloadIntervalSheet.value = false
}

private fun maxUploadFrequencySelected(
    onSettingsEvent: (SettingsEvent) -> Unit,
    showMaxUploadFrequencySheet: MutableState<Boolean>,
    interval: IntervalOption
) {
    onSettingsEvent(SettingsEvent.SyncMaxUploadFrequencyEvent(interval))
    showMaxUploadFrequencySheet.value = false
}

private fun regularSyncIntervalSelected(
    onSettingsEvent: (SettingsEvent) -> Unit,
    showRegularSyncIntervalSheet: MutableState<Boolean>,
    interval: IntervalOption
) {
    onSettingsEvent(SettingsEvent.SyncRegularIntervalEvent(interval))
    showRegularSyncIntervalSheet.value = false
}

@Composable
internal fun IntervalSelectionRow(interval: IntervalOption) {
    // Shows only the interval's label, with no selection mark and no click handling.
    ListItem(
        text = {
            Text(
                text = interval.label,
                color = ModusTheme.colors.onSurface, style = ModusTheme.typography.body1
            )
        },
    )
}

@Composable
private fun ColumnScope.intervalSelectionSheetContent(
    title: String,
    intervals: List<IntervalOption>,
    onSelect: (IntervalOption) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit,
    currentSelection: String,
) {
    // Header row with Reset at the start, the title in the middle and, at the end, an icon button
    // with empty content that dismisses the sheet.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusText(
                text = "Reset",
                style = ModusTheme.typography.button1,
                modifier = Modifier.clickable(onClick = onReset),
                color = ModusTheme.colors.primaryVariant,
                textAlign = TextAlign.Center,
            )
            Text(
                text = title,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
            IconButton(
                content = {},
                onClick = onDismiss,
            )
        }
    }

    // As the function extends ColumnScope, the divider and the scrollable list stack under the
    // header inside the sheet's column.
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )

    val scrollState = rememberScrollState()
    // The options are drawn by IntervalSelectionContent, which receives the same callbacks and the
    // current selection as a non-null string.
    Scrollable(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        scrollState = scrollState,
        content = {
            IntervalSelectionContent(
                intervals = intervals,
                onSelect = onSelect,
                onDismiss = onDismiss,
                currentSelection = currentSelection,
            )
        },
    )
}


@Composable
fun ValidatingDialog(
    title: String,
    textValue: String,
    onValidate: (String) -> String?,
    keyboardType: KeyboardType,
    onConfirm: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts from whether the initial text passes, so Done is blocked at once for an invalid
    // starting value.
    val isEnabled = remember { mutableStateOf(onValidate(textValue) == null) }
    // Seeded with the text and its initial error, so an invalid starting value shows its message
    // before any typing.
    val viewState = remember(onValidate) {
        TextFieldState().apply {
            updateTextFieldState(textValue)
            updateErrorState(onValidate(textValue).orEmpty())
        }
    }
    // Both button slots are empty, so the dialog is left by Done on the keyboard, which saves only
    // valid text, or by the dismiss request, which calls onClose without saving.
    AlertDialog(
        onDismissRequest = onClose,
        modifier = modifier,
        title = {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        text = {
            EditTextView(
                viewState = viewState,
                onImeActionDone = remember(isEnabled, onClose, onConfirm, viewState) {
                    {
                        // Invalid text makes Done do nothing; valid text closes the dialog first
                        // and then passes the text from the shared state to onConfirm.
                        if (isEnabled.value) {
                            onClose()
                            onConfirm(viewState.textFieldState.value)
                        }
                    }
                },
                // The confirm action is only allowed while the current text validates
                onValidate = remember(onValidate, isEnabled) {
                    { text: String ->
                        val chk = onValidate(text)
                        // A null result means valid and enables Done; a message disables Done and
                        // is shown as the error. For the antenna dialog, "0" gives the too-low
                        // message and blocks Done.
                        isEnabled.value = chk == null
                        chk.orEmpty()
                    }
                },
                keyboardType = keyboardType,
            )
        },
        confirmButton = {},
        dismissButton = {},
    )
}

// Closes the dialog and sends the URL typed into the field.
private fun directoryServerUrlOnSubmit(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState,
    text: String,
) {
    showDialogState.value = false
    onSettingsEvent(SettingsEvent.DevDirectoryServerUrl(viewState.textFieldState.value))
}

// Edit field of the directory server dialog; Done on the keyboard sends the URL as well.
@Composable
private fun directoryServerUrlDialogContent(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    DevSettingsEditTextView(viewState = viewState, onImeActionDone = remember(onSettingsEvent, viewState) {
        { onSettingsEvent(SettingsEvent.DevDirectoryServerUrl(viewState.textFieldState.value)) }
    })
}




// Content of the log level dialog: one selectable row per log level.
@Composable
private fun LogLevelOptions(
    logLevels: Array<LogLevel>,
    selectedOption: MutableState<Int?>,
) {
    // Radio rows like those in LogLevelDialog, with full-width clickable rows and an h5 label,
    // writing the chosen level's code into selectedOption.
    Column {
        logLevels.forEach { logLevel ->
            Row(
                modifier =
                    Modifier.fillMaxWidth().clickable(
                        onClick = { selectedOption.value = logLevel.intCode },
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                RadioButton(
                    selected = (selectedOption.value == logLevel.intCode),
                    onClick = { selectedOption.value = logLevel.intCode },
                )
                Text(
                    text = logLevel.name,
                    style = ModusTheme.typography.h5,
                )
            }
        }
    }
}

// Closes the theme dialog and reports the selected theme, falling back to the light theme.
private fun onThemeSelected(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    selectedOption: MutableState<Theme?>,
    theme: Theme,
) {
    // Reports selectedOption, not the theme argument: with nothing selected it sends
    // ThemeEvent(Theme.Light), and with Dark selected it sends Dark.
    showDialogState.value = false
    onSettingsEvent(SettingsEvent.ThemeEvent(selectedOption.value ?: Theme.Light))
}

// Content of the theme dialog: one selectable row per theme.
@Composable
private fun themeDialogContent(
    themes: Array<Theme>,
    selectedOption: MutableState<Theme?>,
) {
        Column {
            themes.forEach { theme ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedOption.value = theme },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(
                        selected = (selectedOption.value == theme),
                        onClick = {
                            selectedOption.value = theme
                        },
                    )
                    // Each of the three themes maps to its localized label; with no else branch, a
                    // fourth Theme value would need a label added here.
                    Text(
                        when (theme) {
                            Theme.Light -> SharedRes.strings.settings_dev_appearance_light.text()
                            Theme.System -> SharedRes.strings.settings_dev_appearance_system.text()
                            Theme.Dark -> SharedRes.strings.settings_dev_appearance_dark.text()
                        },
                        style = ModusTheme.typography.h5,
                    )
                }
            }
        }
}

