package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Holds the switch button, the click handlers for the settings list items, and the
// content of the settings sub-screen app bar and snackbar host.


@Composable
private fun SwitchButton(
    windowSize: WindowWidthSizeClass,
    onAccountEvent: (SettingsEvent) -> Unit,
    onClick: () -> Unit
) {
    // On Compact width the button shows only the icon. The click is remembered per
    // onAccountEvent/onClick pair, so a new handler is built only when one of them changes.
    ModusButton(
        text = if (windowSize == WindowWidthSizeClass.Compact) "" else stringResource(resource = SharedRes.strings.settings_switch_button),
        icon = SharedRes.images.ic_switch,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        style = ButtonStyle.SECONDARY,
        onClick = remember(onAccountEvent, onClick) {
            { onAccountEvent(SettingsEvent.SwitchEvent(onClick)) }
        },
        modifier = Modifier.kmpTestTag("switchButton")
    )
}

/**
 * Each list-item handler maps its item to a single SettingsViewScreen target through
 * SettingsItemSelectEvent, ignoring the id.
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
    // AccessHelpEvent is sent before the URI is opened, so it goes out even if openUri throws.
    onAccountEvent(SettingsEvent.AccessHelpEvent)
    uriHandler.openUri(supportUri)
}

private fun onAboutClicked(onAccountEvent: (SettingsEvent) -> Unit, id: Int) {
    onAccountEvent(SettingsEvent.SettingsItemSelectEvent(SettingsViewScreen.AboutSettingsScreen))
}

private fun DrawScope.drawCircle(circleBackground: Color) {
    // The default center is the middle of the draw area, and the radius equals the longer side, so
    // the circle covers the whole area. For example, 40x20 gives radius 40, while the farthest
    // corner is only about 22.4 away.
    drawCircle(circleBackground, radius = this.size.maxDimension)
}



@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsSubViewTopBar(
    horizontalPadding: Dp,
    showTitleInTopAppBar: Boolean,
    title: String,
    onAccountEvent: (SettingsEvent) -> Unit,
    uiState: State<SettingsUiState>
) {
    // Background is applied before padding, so the surface color also fills the horizontal
    // padding.
    TopAppBar(modifier = Modifier
        .background(ModusTheme.colors.surface)
        .padding(horizontal = horizontalPadding),
        title = {
        if (showTitleInTopAppBar) {
            // The title is limited to one line and ellipsized, so long titles cannot push the
            // navigation icon out.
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
                    // The back action runs in a new scope on Dispatchers.Default, so it is not
                    // cancelled when this bar leaves composition, and onAccountEvent may be called
                    // off the main thread.
                    CoroutineScope(Dispatchers.Default).launch {
                        settingsSubViewBack(onAccountEvent, uiState)
                    }
                }
            },
            modifier = Modifier.kmpTestTag("subScreenBackButton")
        ) {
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
