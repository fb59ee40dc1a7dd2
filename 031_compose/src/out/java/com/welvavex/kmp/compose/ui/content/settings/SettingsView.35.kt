/*
 * Renders the rows and pop-ups of a settings screen: row bodies for switch,
 * switch-with-support-button, accordion, icon-button and header items, plus warning dialogs for
 * clearing logs, backups, workflows/config and offline map areas, an antenna-height input dialog
 * and a download-interval bottom sheet. The row functions are RowScope extensions, so the caller's
 * Row lays them out horizontally, and each uses weight(1f) so its text takes the space left beside
 * any trailing control. The row functions keep no state of their own: they display values from the
 * passed item and hand taps back through that item's callbacks. The dialogs and the sheet share a
 * visibility MutableState<Boolean> with the caller. They report choices as SettingsEvent values
 * through onSettingsEvent and set that flag to false themselves when they close.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Title and subtitle on the left, with a Switch at the row's end. The switch is fully controlled
 * by the item: onCheckedChange ignores the new value and only calls item.onClick(). The toggle
 * therefore changes position only when the caller recomposes with an item whose isSwitchOn has
 * changed.
 */
@Composable
fun RowScope.SettingsSwitchSubItem(item: SettingsSwitchSubItem) {
    // weight(1f) gives this column all the row width the Switch does not need, which pushes the
    // Switch to the end of the row.
    Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
        // The title is kept to one line, and overflow is cut off with an ellipsis.
        Text(
            text = item.title,
            modifier = Modifier.kmpTestTag("textSubItemTitle"),
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
        Text(
            text = item.subtitle,
            modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
            color = ModusTheme.colors.onSurface,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }

    // The title is built into the test tag so each row's switch can be found separately; two rows
    // with the same title would get the same tag.
    Switch(
        modifier = Modifier.kmpTestTag("switchSubItem${item.title}"),
        checked = item.isSwitchOn,
        onCheckedChange = { item.onClick() },
        thumbContent = {
            if (item.isSwitchOn) {
                Icon(
                    imageVector = ModusIcons.Check.AddCircleFill,
                    contentDescription = "Circle Icon",
                    modifier = Modifier.size(16.dp),
                    tint = ModusTheme.colors.surface
                )
            }
        },
        colors = SwitchDefaults.colors(
            uncheckedThumbColor = ModusTheme.colors.outline,
            checkedThumbColor = ModusTheme.colors.primary,
            uncheckedBorderColor = ModusTheme.colors.outline,
            uncheckedTrackColor = ModusTheme.colors.surface,
        )
    )
}

/**
 * Same layout as SettingsSwitchSubItem without a subtitle. An optional small support button is
 * placed between the title and the switch.
 */
@Composable
private fun RowScope.SettingsSwitchSubItemWithSettingsButtonSubItem(item: SettingsSwitchSubItemWithSettingsButtonSubItem) {
    Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
        Text(
            text = item.title,
            modifier = Modifier.kmpTestTag("switchSubItemTitle"),
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }

    // The support button is composed only when isSupportButton is true; otherwise the switch sits
    // directly after the title.
    if(item.isSupportButton)
        Button(
            modifier = Modifier.size(24.dp).kmpTestTag("switchSubItemSupportButton"),
            onClick = { item.onSupportButtonClick() },
            contentPadding = PaddingValues(4.dp),
            colors = ButtonColors(
                containerColor = ModusTheme.colors.primary,
                contentColor = ModusTheme.colors.onPrimary,
                disabledContainerColor = ModusTheme.colors.primary,
                disabledContentColor = ModusTheme.colors.onPrimary,
            )
        ) {
            // The icon is picked from isSupportButtonEnable. This flag is separate from
            // isSupportButton, which only decides whether the button appears at all.
            Icon(
                imageVector = if (item.isSupportButtonEnable)
                    ModusIcons.Support.SupportOff
                else
                    ModusIcons.Support.SupportOn,
                contentDescription = "Support",
            )
        }

    // This switch is controlled in the same way: its position follows item.isSwitchOn, and a tap
    // only calls item.onClick().
    Switch(
        modifier = Modifier.kmpTestTag("switchSubItemWithSettingsButtonSubItem${item.title}"),
        checked = item.isSwitchOn,
        onCheckedChange = { item.onClick() },
        thumbContent = {
            if (item.isSwitchOn) {
                Icon(
                    imageVector = ModusIcons.Check.AddCircleFill,
                    contentDescription = "Circle Icon",
                    modifier = Modifier.size(16.dp),
                    tint = ModusTheme.colors.surface
                )
            }
        },
        colors = SwitchDefaults.colors(
            uncheckedThumbColor = ModusTheme.colors.outline,
            checkedThumbColor = ModusTheme.colors.primary,
            uncheckedBorderColor = ModusTheme.colors.outline,
            uncheckedTrackColor = ModusTheme.colors.surface,
        )
    )
}

/**
 * A tappable title with a trailing icon from item.titleIcon. Only the title column responds to
 * taps; the icon has no click handler.
 */
@Composable
fun RowScope.SettingsSubItemWithModusAccordian(item: SettingsSubItemWithModusAccordian) {
    // When the item is disabled, a bare Modifier is used, so taps on the title do nothing and no
    // click feedback is shown.
    val clickModifier = if(!item.isDisabled) Modifier.clickable { item.clickEvent() } else Modifier
    // clickable comes before padding in the chain, so the 8dp end gap is also part of the tap
    // area.
    Column(modifier = clickModifier.padding(end = 8.dp).fillMaxWidth().weight(1f)) {
        Text(
            text = item.title,
            modifier = Modifier.kmpTestTag("textSubItemTitle"),
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }

    Icon(
        imageVector = item.titleIcon,
        contentDescription = "title icon",
        modifier = Modifier.size(24.dp),
        tint = ModusTheme.colors.onSurface
    )
}

/**
 * Title, an optional subtitle, and a trailing icon button that calls item.onClick().
 */
@Composable
fun RowScope.SettingsButtonSubItem(item: SettingsButtonSubItem) {
    // Unlike the other rows, this column has weight but no fillMaxWidth; the weight alone decides
    // its width.
    Column(modifier = Modifier.weight(1f)) {
        Text(
            text = item.title,
            modifier = Modifier.kmpTestTag("textSubItemTitle"),
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )

        // An empty subtitle skips the second Text entirely, so no blank line is laid out under the
        // title.
        if (item.subtitle.isNotEmpty())
            Text(
                text = item.subtitle,
                modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
                color = ModusTheme.colors.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
    }

    // RectangleShape, a transparent container and a zero-width transparent border make this 32dp
    // button look like a bare 16dp icon.
    Button(
        onClick = {
            item.onClick()
        },
        modifier = Modifier.size(32.dp).kmpTestTag("buttonSubItem${item.title}"),
        shape = RectangleShape,
        contentPadding = PaddingValues(4.dp),
        border = BorderStroke(0.dp, ModusTheme.colors.transparent),
        colors = ButtonColors(
            containerColor = ModusTheme.colors.transparent,
            contentColor = ModusTheme.colors.onSurface,
            disabledContainerColor = ModusTheme.colors.transparent,
            disabledContentColor = ModusTheme.colors.onSurface,
        )
    ) {
        Icon(
            imageVector = item.buttonIcon,
            contentDescription = "Icon",
            modifier = Modifier.size(16.dp),
            tint = ModusTheme.colors.onSurface
        )
    }
}

/**
 * A header row whose title is centred in the space it shares with an optional outlined action
 * button.
 */
@Composable
fun RowScope.SettingsHeaderSubItem(item: SettingsHeaderSubItem) {
    val modifierWithWeight = Modifier.weight(1f)
    val modifier = modifierWithWeight
    // Arrangement.Center centres the title within the weighted width, not across the whole row.
    // When the action button is shown, the centre point moves left by the button's width.
    Row(modifier = modifier, horizontalArrangement = Arrangement.Center) {
        Text(
            text = item.title,
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }

    // The action button is composed only when isAction is true, and it is labelled with
    // item.buttonTitle.
    if (item.isAction) {
        OutlinedButton(
            onClick = {
                item.onClick()
            },
            modifier = Modifier.padding(0.dp),
            colors = ButtonColors(
                containerColor = ModusTheme.colors.surface,
                contentColor = ModusTheme.colors.onSurface,
                disabledContainerColor = ModusTheme.colors.surface,
                disabledContentColor = ModusTheme.colors.onSurface,
            )
        ) {
            Text(
                text = item.buttonTitle,
                color = ModusTheme.colors.onSurface,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/**
 * Shows the warning before a folder is opened. The event to run is stored by the caller in
 * openFolderDialogEvent, and this dialog sends it only if the user continues.
 */
@Composable
private fun OpenFolderDialog(
    showDialogState: MutableState<Boolean>,
    openFolderDialogEvent: MutableState<SettingsEvent?>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    ModusAlertDialog(
        title = "Warning",
        text = "Opening the folder requires manual navigation.",
        showDialog = showDialogState,
        dismissButtonTitle = "Cancel",
        confirmButtonTitle = "Continue",
        onConfirm = {
            openFolderDialogEvent.value?.let { onSettingsEvent(it) }
            openFolderDialogEvent.value = null
            showDialogState.value = false
        },
        onDismiss = {
            showDialogState.value = false
        },
        onShowDialogStateChange = {}
    )
}

/**
 * Asks before clearing logs. Continue sends ClearLogsEvent and then hides the dialog; Cancel only
 * hides it.
 */
@Composable
fun ClearLogsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    ModusAlertDialog(
        title = "Warning",
        text = "Do you want to clear logs data?",
        showDialog = showDialogState,
        dismissButtonTitle = "CANCEL",
        confirmButtonTitle = "CONTINUE",
        onConfirm = {
            onSettingsEvent(SettingsEvent.ClearLogsEvent)
            showDialogState.value = false
        },
        onDismiss = {
            showDialogState.value = false
        },
        onShowDialogStateChange = {}
    )
}

/**
 * Asks before clearing backups. Continue sends ClearBackupsEvent and then hides the dialog; Cancel
 * only hides it, and no event is sent.
 */
@Composable
fun ClearBackupsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    ModusAlertDialog(
        title = "Warning",
        text = "Clearing backup data will delete all local encrypted backups.",
        showDialog = showDialogState,
        dismissButtonTitle = "CANCEL",
        confirmButtonTitle = "CONTINUE",
        onConfirm = {
            onSettingsEvent(SettingsEvent.ClearBackupsEvent)
            showDialogState.value = false
        },
        onDismiss = {
            showDialogState.value = false
        },
        onShowDialogStateChange = {}
    )
}

/**
 * Asks before clearing synchronized workflows and configuration. Continue sends
 * ClearWorkflowsAndConfigDataEvent and then hides the dialog.
 */
@Composable
fun ClearWorkflowsAndConfigDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    ModusAlertDialog(
        title = "Warning",
        text = "All synchronized workflows and configuration data will be cleared after synchronization.",
        showDialog = showDialogState,
        dismissButtonTitle = "CANCEL",
        confirmButtonTitle = "CONTINUE",
        onConfirm = {
            onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
            showDialogState.value = false
        },
        onDismiss = {
            showDialogState.value = false
        },
        onShowDialogStateChange = {}
    )
}

/**
 * Asks before clearing synchronized offline map areas. Continue sends
 * ClearOfflineMapAreasDataEvent and then hides the dialog.
 */
@Composable
fun ClearOfflineMapAreasDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    ModusAlertDialog(
        title = "Warning",
        text = "All synchronized Offline Map Areas will be cleared after synchronization.",
        showDialog = showDialogState,
        dismissButtonTitle = "CANCEL",
        confirmButtonTitle = "CONTINUE",
        onConfirm = {
            onSettingsEvent(SettingsEvent.ClearOfflineMapAreasDataEvent)
            showDialogState.value = false
        },
        onDismiss = {
            showDialogState.value = false
        },
        onShowDialogStateChange = {}
    )
}

/**
 * A text-input dialog for the antenna height. It starts from textValue and sends the entered
 * number as SetAntennaHeightEvent.
 */
@Composable
private fun SettingsAntennaHeightDialog(
    showDialogState: MutableState<Boolean>,
    textValue: String,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    val errorMessage = "Antenna height should be greater than 0"
    // Validation is passed to validateDouble with a bound of 0.0 and the error text above.
    // Whatever limit it enforces decides which input reaches onConfirm.
    ModusEditTextDialog(
        showDialog = showDialogState,
        antennaHeightText = textValue,
        title = "Antenna Height",
        dismissButtonTitle = "CANCEL",
        isValid = { newValue -> validateDouble(newValue, 0.0, errorMessage) },
        confirmButtonTitle = "Submit",
        onConfirm = { newValue ->
            showDialogState.value = false
            onSettingsEvent(SettingsEvent.SetAntennaHeightEvent(newValue.toDoubleOrNull() ?: 0.0))
        },
        onDismiss = {
            showDialogState.value = false
        },
        onShowDialogStateChange = {}
    )
}

/**
 * A modal bottom sheet that lists every IntervalOption entry and sends the chosen one as
 * SyncDownloadIntervalEvent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DownloadIntervalSelectionSheet(
    selectedInterval: String,
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>
) {
    // skipPartiallyExpanded = true opens the sheet fully expanded, with no half-height state in
    // between.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // The scope belongs to this composition and is needed because sheetState.hide() is a suspend
    // call.
    val scope = rememberCoroutineScope()

    // Animates the sheet closed, then removes it once it is no longer visible.
    fun dismissSheet(scope: CoroutineScope, sheetState: SheetState) {
        // invokeOnCompletion runs whether hide() finishes or is cancelled. The isVisible check
        // clears the flag only if the sheet really ended up hidden; if it was interrupted while
        // still shown, the flag stays true.
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            if (!sheetState.isVisible) {
                showDownloadIntervalSheet.value = false
            }
        }
    }

    ModalBottomSheet(
        modifier = Modifier.kmpTestTag("downloadIntervalBottomSheet"),
        onDismissRequest = { showDownloadIntervalSheet.value = false },
        sheetState = sheetState,
        containerColor = ModusTheme.colors.surface
    ) {
        OptionDialog(
            title = "Select Download Interval",
            supportingText = "Please select option",
            selectedOption = IntervalOption.fromLabel(selectedInterval),
            options = IntervalOption.entries,
            labelProvider = { it.displayName },
            onConfirm = {
                onSettingsEvent(
                    SettingsEvent.SyncDownloadIntervalEvent(it)
                )
                dismissSheet(scope, sheetState)
            },
            onDismiss = {
                dismissSheet(scope, sheetState)
            },
            maxHeight = 400.dp
        )
    }
}
