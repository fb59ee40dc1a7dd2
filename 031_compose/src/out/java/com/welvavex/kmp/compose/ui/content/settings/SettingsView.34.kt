/*
 * Builds settings sub-screens: a composable that lays out a titled list of switch and text
 * entries, a function that assembles the GPS entries from the current settings and platform, and
 * helpers that close SSL trust store dialogs or request a secured webmap login. Settings values
 * come in as parameters. User actions leave only as SettingsEvent values passed to
 * onSettingsEvent. Dialog visibility lives in MutableState<Boolean> flags owned by the caller,
 * which these functions set but never create.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.tmm.isTMMInstalled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * Draws one settings page: a top bar, then a column holding the title and every item, separated by
 * dividers. The left inset of the column, and the choice between showing the title and back button
 * in the top bar or not, follow the window width through one animated padding value.
 */
@Composable
private fun SettingsSubView(
    uiState: State<SettingsUiState>,
    locationPermissionState: State<PermissionState>,
    title: String,
    items: List<SettingsSubItem>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    windowSize: WindowWidthSizeClass,
) {
    // The scaffold state is remembered, so it survives recomposition of this page.
    val scaffoldState = rememberScaffoldState()
    // Animates between 216.dp for an Expanded window and 16.dp for any other width. Changing the
    // width class therefore slides the content instead of jumping.
    val horizontalPadding by animateDpAsState(targetValue = if (windowSize == WindowWidthSizeClass.Expanded) 216.dp else 16.dp)
    // Wrapping the comparison in derivedStateOf makes readers recompose only when the result
    // flips, not on every animation frame. Going from 16.dp toward 216.dp, it stays true until the
    // padding reaches 200.dp and then turns false.
    val showTitleInTopAppBar by remember {
        derivedStateOf {
            horizontalPadding < 200.dp
        }
    }
    AppScaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        modifier = if (showTitleInTopAppBar) {
                            // While the title is in the top bar, it is inset by the same animated
                            // padding as the content column, so both start at the same x position.
                            Modifier.padding(start = horizontalPadding)
                        } else Modifier,
                        text = if (showTitleInTopAppBar) title else "",
                    )
                },
                navigationIcon = {
                    AnimateAsState(targetState = horizontalPadding < 200.dp) {
                        // `it` uses the same below-200.dp test as showTitleInTopAppBar, so the
                        // back button appears exactly when the top bar also shows the title. On
                        // wide layouts the bar has neither.
                        if (it) {
                            IconButton(
                                onClick = { onSettingsEvent(SettingsEvent.NavigateBackEvent) },
                                content = {
                                    Icon(
                                        ModusIcons.Navigate_Left,
                                        tint = ModusTheme.colors.icon,
                                        contentDescription = null,
                                    )
                                },
                            )
                        }
                    }
                },
                onBackClick = { onSettingsEvent(SettingsEvent.NavigateBackEvent) },
                isMenuIcon = false,
                isShowBackIcon = true,
            )
        },
        content = {
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
                    .background(color = ModusTheme.colors.surface),
                content = {
                    Column(
                        modifier = Modifier
                            .padding(start = horizontalPadding)
                            .background(
                                color = ModusTheme.colors.widgetShadow,
                                shape = RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp),
                            ).fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        content = {
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center,
                            ) {
                                // This in-content title is drawn at every width, whether or not
                                // the top bar also shows it.
                                Text(
                                    text = title,
                                    style = ModusTheme.typography.captionMediumBold,
                                    color = ModusTheme.colors.onSurfaceVariant,
                                    textAlign = TextAlign.Center,
                                )
                            }
                            items.forEachIndexed { index, item ->
                                Row(modifier = Modifier.fillMaxWidth()) {
                                    // Each item is drawn by the composable matching its runtime
                                    // type. The item's own onClick and checked state are carried
                                    // inside the object.
                                    when (item) {
                                        is SettingsTextSubItem -> SettingsTextSubItem(item)
                                        is SettingsSwitchSubItem -> SettingsSwitchSubItem(item)
                                    }
                                }
                                // Dividers go only between neighbouring items. With three items
                                // they follow indices 0 and 1, giving two dividers and none after
                                // the last. An empty list draws no rows and no dividers.
                                if (index < items.size - 1) {
                                    Divider(
                                        modifier = Modifier.fillMaxWidth(),
                                        color = ModusTheme.colors.widgetShadow,
                                    )
                                }
                            }
                        },
                    )
                },
            )
        },
    )
}

// Entries of the GPS settings screen; the Welvavex Mobile Manager switch is left out on
// non-Windows desktops and the antenna height entry while Welvavex Mobile Manager is used.
private fun gpsSettingsItems(
    gpsSettings: GpsSettings,
    localisedAntennaHeight: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showTMMInstallationDialog: MutableState<Boolean>,
    showAntennaHeightDialog: MutableState<Boolean>,
): List<SettingsSubItem> = listOfNotNull(
    SettingsSwitchSubItem(
        id = 1,
        title = SharedRes.strings.settings_gps_use_metric_units.text(),
        onClick = {
            val newValue = !gpsSettings.useMetricUnitsEnabled
            onSettingsEvent(SettingsEvent.EnableUseMetricUnitsEvent(newValue))
        },
        isChecked = gpsSettings.useMetricUnitsEnabled,
    ),
    if (PLATFORM_NAME == PlatformName.DESKTOP && !isWindows()) {
        // listOfNotNull drops this null, so non-Windows desktops never list the Welvavex Mobile
        // Manager switch.
        null
    } else {
        // The click handler reads gpsSettings as captured when this list was built, so newValue is
        // the flip of that value. With useWelvavexMobileManager false, it sends a copy with true.
        // Because listOfNotNull drops skipped entries, the list has four items on Windows with the
        // manager off, and only ids 1 and 5 on a non-Windows desktop with the manager on.
        SettingsSwitchSubItem(
            id = 2,
            title = SharedRes.strings.settings_gps_welvavex_mobile_manager_title.text(),
            subtitle = SharedRes.strings.settings_gps_welvavex_mobile_manager_subtitle.text(),
            onClick = {
                val newValue = !gpsSettings.useWelvavexMobileManager
                val updatedGpsSetting = gpsSettings.copy(useWelvavexMobileManager = newValue)
                onSettingsEvent(SettingsEvent.UpdateGpsSettingsEvent(updatedGpsSetting))
                if (newValue && !isTMMInstalled()) {
                    // Turning the switch on without Welvavex Mobile Manager installed shows the
                    // install dialog instead of sending the toggle event. The updated setting was
                    // already sent above.
                    showTMMInstallationDialog.value = true
                } else {
                    // This is reached when turning the switch off, or on with Welvavex Mobile
                    // Manager installed.
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(newValue))
                }
            },
            isChecked = gpsSettings.useWelvavexMobileManager,
        )
    },
    if (!gpsSettings.useWelvavexMobileManager) {
        // Antenna height is listed only while Welvavex Mobile Manager is off. The list changes
        // whenever that setting flips.
        SettingsTextSubItem(
            id = 3,
            title = SharedRes.strings.settings_gps_antenna_height.text(),
            subtitle = localisedAntennaHeight,
            onClick = { showAntennaHeightDialog.value = true },
        )
    } else null,
    SettingsTextSubItem(
        id = 5,
        title = SharedRes.strings.settings_gps_location_status.text(),
        onClick = {
            onSettingsEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.LocationStatusScreen))
        },
    ),
)

/**
 * Reads securedWebmapSettings from uiState at call time, not when the caller was composed. It then
 * sends the stored client id and OAuth base URL as a login request.
 */
private fun requestSecuredWebmapLogin(
    uiState: State<SettingsUiState>,
    scope: CoroutineScope,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // `with` makes clientId and oAuthBaseUrl resolve against the current securedWebmapSettings
    // object.
    with(uiState.value.securedWebmapSettings) {
        onSettingsEvent(SettingsEvent.SecureWebmapLoginRequest(clientId, oAuthBaseUrl))
    }
    scope.launch { }
}

/**
 * Hides the trust store dialog and then sends the text currently in the field. The event goes out
 * even when the text is empty, since no check is made here.
 */
private fun closeSslTrustStoreDialog(
    showSslTrustStoreDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState,
) {
    showSslTrustStoreDialog.value = false
    // The value is read at the moment of closing, so any edits made while the dialog was open are
    // included.
    onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
}

/**
 * Does the same as closeSslTrustStoreDialog, but clears the trust store type flag and sends the
 * text as a SslTrustStoreTypeEvent.
 */
private fun closeSslTrustStoreTypeDialog(
    showSslTrustStoreTypeDialog: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    viewState: TextFieldState,
) {
    showSslTrustStoreTypeDialog.value = false
    onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
}

/**
 * Shows the trust store text field through EditTextView. It passes the shared TextFieldState, a
 * callback that commits the text, and a lambda that always returns an empty string.
 */
@Composable
private fun SslTrustStoreDialogContent(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showSslTrustStoreDialog: MutableState<Boolean>,
) {
    EditTextView(
        viewState,
        {
            // The text is sent before the flag is cleared. This is the reverse of
            // closeSslTrustStoreDialog, but both end with the same event sent and the dialog
            // hidden.
            onSettingsEvent(SettingsEvent.SslTrustStoreEvent(viewState.textFieldState.value))
            showSslTrustStoreDialog.value = false
        },
        { "" },
    )
}

/**
 * Mirrors SslTrustStoreDialogContent for the trust store type field, sending
 * SslTrustStoreTypeEvent and clearing the type dialog flag instead.
 */
@Composable
private fun SslTrustStoreTypeDialogContent(
    viewState: TextFieldState,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showSslTrustStoreTypeDialog: MutableState<Boolean>,
) {
    EditTextView(
        viewState,
        {
            // The field text is read when the callback runs, so the event carries the latest edit.
            onSettingsEvent(SettingsEvent.SslTrustStoreTypeEvent(viewState.textFieldState.value))
            showSslTrustStoreTypeDialog.value = false
        },
        { "" },
    )
}
