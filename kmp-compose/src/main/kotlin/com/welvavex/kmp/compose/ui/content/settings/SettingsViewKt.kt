/*
 * Compose screens and rows for the settings area. GpsSettingsView and BackupDataSettingsView build
 * lists of SettingsSubItem from the UI state and pass them to SettingsSubView. Each user action
 * either sends a SettingsEvent through onSettingsEvent right away or sets a remembered
 * MutableState<Boolean> flag. A set flag shows a dialog, and the dialog is handed the same flag so
 * it can close itself. SettingsListSubItemContent picks the row composable for each item by its
 * runtime type, and settingsSubItems places those rows in a lazy list keyed by item id. The GPS
 * screen also keeps a flag across an app-store round trip and checks it when the app resumes.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.OnAppResumed
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.tmm.isTMMInstalled
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.ui.Alignment
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusAccordion
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import androidx.compose.foundation.clickable
import androidx.compose.material3.Surface
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.data.model.IntervalOption

// GPS settings screen: the settings sub view plus the antenna height dialog and the
// Welvavex Mobile Manager installation dialog, driven by remembered state.
@Composable
fun GpsSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Remembered without keys, so the flag survives recomposition. It is handed to
    // gpsSettingsItems, read below to show the dialog, and handed to the dialog so the dialog can
    // reset it.
    val showAntennaHeightDialog = remember { mutableStateOf(false) }
    val showTMMInstallationDialog = remember { mutableStateOf(false) }
    // Shared with the installation dialog. The resume callback acts only while this is true, so
    // other app resumes trigger no Welvavex Mobile Manager check.
    val navigatedToAppStore = remember { mutableStateOf(false) }

    val sectionTitle = stringResource(SharedRes.strings.settings_gps_title)
    // Reading uiState.value during composition subscribes this composable, so any new
    // SettingsUiState recomposes it and refreshes gpsSettings.
    val gpsSettings = uiState.value.gpsSettings

    // On return from the app store, check whether Welvavex Mobile Manager got installed
    val onAppResumeCallback = remember(onSettingsEvent, gpsSettings) {
        {
            // The flag is cleared before the install check, so a second resume without another
            // store visit sends no events.
            if (navigatedToAppStore.value) {
                navigatedToAppStore.value = false

                if (isTMMInstalled()) {
                    // Welvavex Mobile Manager is installed, apply the toggle
                    info("Welvavex Mobile Manager is installed")
                    // When the manager is installed, only the toggle event is sent and the stored
                    // settings are left unchanged.
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(true))
                } else {
                    // Welvavex Mobile Manager is not installed, turn the setting off
                    info("Welvavex Mobile Manager is not installed")
                    // The copy is taken from the gpsSettings captured when this lambda was
                    // remembered. Because gpsSettings is a remember key, the lambda is rebuilt for
                    // each new settings value and the copy starts from the current settings.
                    val newSettings = gpsSettings.copy(useWelvavexMobileManager = false)
                    // The settings are updated before the toggle event is sent. The dialog's
                    // dismiss handler below sends the same two events in the same order.
                    onSettingsEvent(SettingsEvent.UpdateGpsSettingsEvent(newSettings))
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(false))
                }
            }
        }
    }

    OnAppResumed(onResume = onAppResumeCallback)

    // Only the unit comes from antennaHeight_2. The dialog's starting text comes from
    // antennaHeight.
    val heightUnit = gpsSettings.antennaHeight_2.localized()

    // The list is rebuilt when gpsSettings changes. Because of derivedStateOf, it is also rebuilt
    // when any State read inside gpsSettingsItems changes. heightUnit and onSettingsEvent are not
    // keys, so the values captured at the last rebuild are the ones used.
    val settingsItems by remember(gpsSettings) {
        derivedStateOf {
            gpsSettingsItems(
                gpsSettings = gpsSettings,
                localisedAntennaHeight = heightUnit,
                onSettingsEvent = onSettingsEvent,
                showTMMInstallationDialog = showTMMInstallationDialog,
                showAntennaHeightDialog = showAntennaHeightDialog
            )
        }
    }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // When settingsItems changes by equality, the whole SettingsSubView subtree is disposed
        // and recreated. Rows that remember their state without keys, such as the switch rows
        // below, then start again from the new item values.
        key(settingsItems) {
            // The arguments are positional. The null is the locationPermissionState parameter,
            // which the backup view passes by name.
            SettingsSubView(
                uiState,
                null,
                sectionTitle,
                settingsItems,
                onSettingsEvent,
                windowSize
            )
        }

        // The dialog is composed only while the flag is true. It receives the flag itself so that
        // it can clear it.
        if (showAntennaHeightDialog.value) {
            val heightDefaultValue = gpsSettings.antennaHeight.toString()
            // Dialog events go through forwardGpsSettingsEvent together with the screen's handler.
            // Keying on onSettingsEvent keeps the same lambda instance until the handler changes.
            val onAntennaHeightDialogEvent = remember(onSettingsEvent) {
                { event: SettingsEvent -> forwardGpsSettingsEvent(onSettingsEvent, event) }
            }

            SettingsAntennaHeightDialog(
                showDialogState = showAntennaHeightDialog,
                textValue = heightDefaultValue,
                onSettingsEvent = onAntennaHeightDialogEvent
            )
        }

        if (showTMMInstallationDialog.value) {
            // This lambda is passed as onDismiss. It switches useWelvavexMobileManager off on a
            // copy of the current settings and then sends the toggle-off event.
            val onTMMInstallationDialogYesClicked = remember(gpsSettings, onSettingsEvent) {
                {
                    // Disable the Welvavex Mobile Manager toggle
                    val newSettings = gpsSettings.copy(useWelvavexMobileManager = false)
                    onSettingsEvent(SettingsEvent.UpdateGpsSettingsEvent(newSettings))
                    onSettingsEvent(SettingsEvent.ToggleWelvavexMobileManagerEvent(false))
                }
            }

            // The dialog shares navigatedToAppStore with the resume callback above. That callback
            // acts only while the flag is true.
            TMMInstallationConfirmationDialog(
                showDialogState = showTMMInstallationDialog,
                navigatedToAppStore = navigatedToAppStore,
                onDismiss = onTMMInstallationDialogYesClicked
            )
        }
    }
}

// Backup data settings view: builds the log and backup rows and the dialog state,
// then draws the content inside a box, showing at most one dialog at a time.
@Composable
fun BackupDataSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Each of the three flags controls one dialog. The when block below shows at most one dialog
    // at a time.
    val showOpenFolderDialog = remember { mutableStateOf(false) }
    val showClearLogsDialog = remember { mutableStateOf(false) }
    val showClearBackupsDialog = remember { mutableStateOf(false) }
    // Holds the send event that the open-folder dialog is meant to carry out. It stays null until
    // a send button on a non-mobile client sets it.
    val openFolderDialogEvent = remember { mutableStateOf<SettingsEvent?>(null) }
    val mainSubItemTitle = stringResource(SharedRes.strings.settings_app_logs_title)
    // The list is rebuilt on every composition. The stringResource and remember calls inside it
    // run in the same order each time because the four add calls never change. Ids 1 to 4 become
    // lazy-list keys, so they must be unique.
    val subItems = buildList<SettingsSubItem> {
        add(
            SettingsButtonSubItem(
                id = 1,
                title = stringResource(SharedRes.strings.settings_app_logs_send_log_only),
                subtitle = stringResource(SharedRes.strings.settings_app_logs_send_log_only_description),
                onClick = remember(uiState, onSettingsEvent) {
                    {
                        // Mobile clients send the logs at once. Other clients first open the
                        // folder dialog with the pending event saved.
                        if (uiState.value.isMobileClient) {
                            onSettingsEvent(SettingsEvent.SendAppLogsOnlyEvent)
                        } else {
                            // The flag and the pending event are set in the same click handler, so
                            // the next recomposition shows the dialog with the event already in
                            // place.
                            showOpenFolderDialog.value = true
                            openFolderDialogEvent.value = SettingsEvent.SendAppLogsOnlyEvent
                        }
                    }
                },
                buttonText = stringResource(SharedRes.strings.settings_app_logs_send_data_action),
            )
        )

        add(
            SettingsButtonSubItem(
                id = 2,
                title = stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup),
                subtitle = stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup_description),
                onClick = remember(uiState, onSettingsEvent) {
                    {
                        // Same branching as the logs-only button, but the event includes the
                        // database backups.
                        if (uiState.value.isMobileClient) {
                            onSettingsEvent(SettingsEvent.SendAppLogsWithBackupsEvent)
                        } else {
                            showOpenFolderDialog.value = true
                            openFolderDialogEvent.value = SettingsEvent.SendAppLogsWithBackupsEvent
                        }
                    }
                },
                buttonText = stringResource(SharedRes.strings.settings_app_logs_send_data_action),
            )
        )

        // Both clear actions only raise a confirmation dialog and never send an event directly.
        add(
            SettingsButtonSubItem(
                id = 3,
                title = stringResource(SharedRes.strings.settings_app_logs_clear_logs),
                subtitle = stringResource(SharedRes.strings.settings_app_logs_clear_logs_description),
                onClick = remember { { showClearLogsDialog.value = true } },
                buttonText = stringResource(SharedRes.strings.settings_app_logs_clear_data_action),
            )
        )

        add(
            SettingsButtonSubItem(
                id = 4,
                title = stringResource(SharedRes.strings.settings_app_logs_clear_backups),
                subtitle = stringResource(SharedRes.strings.settings_app_logs_clear_backups_description),
                onClick = remember { { showClearBackupsDialog.value = true } },
                buttonText = stringResource(SharedRes.strings.settings_app_logs_clear_data_action),
            )
        )
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SettingsSubView(
            uiState = uiState,
            locationPermissionState = null,
            title = mainSubItemTitle,
            items = subItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize,
        )

        // Only the first true flag is shown, in the order open folder, clear logs, clear backups.
        // For example, if both showClearLogsDialog and showClearBackupsDialog are true, only
        // ClearLogsDialog is composed until its flag is cleared.
        when {
            showOpenFolderDialog.value -> {
                OpenFolderDialog(
                    showDialogState = showOpenFolderDialog,
                    openFolderDialogEvent = openFolderDialogEvent,
                    onSettingsEvent = onSettingsEvent
                )
            }
            showClearLogsDialog.value -> {
                ClearLogsDialog(
                    showDialogState = showClearLogsDialog,
                    onSettingsEvent = onSettingsEvent
                )
            }
            showClearBackupsDialog.value -> {
                ClearBackupsDialog(
                    showDialogState = showClearBackupsDialog,
                    onSettingsEvent = onSettingsEvent
                )
            }
        }
    }
}

// A switch row; the settings button row below it is shown while the switch is on.
@Composable
fun RowScope.SettingsSwitchSubItemWithSettingsButtonSubItem(item: SettingsSwitchSubItemWithSettingsButtonSubItem) {
    // Remembered without a key, so only the first item.value is used. A later change to item.value
    // reaches this row only when the row leaves composition and comes back, for example through
    // the key in GpsSettingsView.
    val checked = remember { mutableStateOf(item.value) }
    // Both states start from item.value and are updated together, so the button row is visible
    // exactly while the switch reads as on.
    val showSettingsButtonSubItem = remember { mutableStateOf(item.value) }
    Column(modifier = Modifier.wrapContentSize()) {
        Row(
            modifier = Modifier.padding(horizontal = RowDimensions.settingsListItemHorizontalSpacing),
            horizontalArrangement = Arrangement.spacedBy(
                RowDimensions.settingsListItemHorizontalSpacing,
                Alignment.Start
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                ProvideTextStyle(ModusTheme.typography.body1) {
                    Text(text = item.title)
                }
            }
            // onCheckedChange updates the local states first and then calls item.onClick with no
            // argument. The click handler therefore does not receive the new checked value.
            Switch(
                checked = checked.value,
                onCheckedChange = {
                    checked.value = it
                    showSettingsButtonSubItem.value = it
                    item.onClick()
                },
                modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
                enabled = item.enabled
            )
        }
        // The nested button row adds a 5 dp top gap plus the same side padding as the switch row,
        // so it lines up under the title.
        if (showSettingsButtonSubItem.value) {
            Row(
                modifier = Modifier.padding(
                    start = RowDimensions.settingsListItemHorizontalSpacing,
                    top = 5.dp,
                    end = RowDimensions.settingsListItemHorizontalSpacing
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    RowDimensions.settingsListItemHorizontalSpacing,
                    Alignment.Start
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // SettingsButtonSubItem is a RowScope extension, so it must be called inside a Row
                // for its weight modifier to apply.
                SettingsButtonSubItem(item.settingsButtonSubItem)
            }
        }
    }
}

// Two settings sub-item composables that lay out a title and optional description
// inside a row, and an accordion or a button for the item. The title and subtitle
// content composables used here are declared elsewhere in this file:
// @Composable private fun settingsSubItemWithModusAccordianTitle(item: SettingsSubItemWithModusAccordian)
// @Composable private fun settingsButtonSubItemTitle(item: SettingsButtonSubItem)
// @Composable private fun settingsButtonSubItemSubtitle(item: SettingsButtonSubItem)
@Composable
fun RowScope.SettingsSubItemWithModusAccordian(item: SettingsSubItemWithModusAccordian) {
    // weight(1f) gives the title column the width left over in the row after the other children
    // are measured.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProvideTextStyle(ModusTheme.typography.body1) { SettingsSubItemWithModusAccordianTitle(item) }
        ModusAccordion(
            modifier = Modifier.padding(vertical = 8.dp),
            buttonText = item.subtitle,
        ) {
            // The accordion's click calls item.onClick only when it is non-null.
            item.onClick?.invoke()
        }
    }
}

@Composable
fun RowScope.SettingsButtonSubItem(item: SettingsButtonSubItem) {
    // The weighted column takes the remaining width, so the outline button added after it keeps
    // its own size at the row's end.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProvideTextStyle(ModusTheme.typography.body1) { SettingsButtonSubItemTitle(item) }
        // When the subtitle is null, both the spacer and the subtitle are left out, so a
        // title-only row has no gap beneath it.
        if (item.subtitle != null) {
            Spacer(modifier = Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) { SettingsButtonSubItemSubtitle(item) }
        }
    }
    // The button is emitted into the caller's row after the column. item.onClick is passed through
    // unchanged.
    ModusButton(
        modifier = Modifier.kmpTestTag("textSubItemButton"),
        text = item.buttonText,
        leadingIcon = null,
        size = ButtonSize.X_SMALL,
        style = ButtonStyle.OUTLINE_PRIMARY,
        onClick = item.onClick,
    )
}

// Builds the sub-list: an optional title row, one entry per sub-item keyed by its id,
// and a trailing item.
private fun LazyListScope.settingsSubItems(
    subItems: List<SettingsSubItem>,
    showTitleInTopAppBar: Boolean,
    title: String
) {
    // The heading appears inside the list only when the top app bar is not already showing the
    // title.
    if (!showTitleInTopAppBar) {
        item { SettingsSubViewItem(title = title) }
    }

    // Keying by id keeps each row's remembered state attached to the same item across list
    // changes. LazyColumn rejects duplicate keys, so ids must be unique within one list.
    items(
        items = subItems,
        key = { it.id }
    ) { item ->
        // Render the sub-item content
        SettingsListSubItemContent(item)
    }

    // The trailing spacer adds 16 dp plus the navigation bar inset, so the last row can scroll
    // clear of the system bar.
    item {
        Spacer(modifier = Modifier
            .padding(bottom = 16.dp)
            .navigationBarsPadding())
    }
}

@Composable
private fun SettingsSubViewItem(title: String) {
    // With a fixed 62 dp height, bottom alignment and 8 dp bottom padding, the title's baseline
    // area ends 54 dp from the row's top whatever the text height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .padding(start = 16.dp, end = 4.dp, top = 0.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = title,
            style = ModusTheme.typography.h3,
            color = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Closes the permission info dialog.
 */
private fun hidePermissionMoreInfo(showPermissionMoreInfoDialog: MutableState<Boolean>, permissionId: String) {
    showPermissionMoreInfoDialog.value = false
}

// Lays out one settings sub item in a row and picks the composable that fits its type.
@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
internal fun SettingsListSubItemContent(item: SettingsSubItem) {
    // Every item type shares the same horizontal padding and spacing.
    Row(
        modifier = Modifier
            .padding(
                horizontal = RowDimensions.settingsListItemHorizontalSpacing
            ),
        horizontalArrangement = Arrangement.spacedBy(
            RowDimensions.settingsListItemHorizontalSpacing,
            Alignment.Start
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each branch smart-casts the item and calls the composable that has the same name as its
        // type. Unknown types fall to an empty branch that still leaves a padded, empty row.
        when (item) {
            is SettingsTextSubItem -> {
                SettingsTextSubItem(
                    item = item
                )
            }

            is SettingsSwitchSubItem -> {
                SettingsSwitchSubItem(
                    item = item
                )
            }

            is SettingsButtonSubItem -> {
                SettingsButtonSubItem(item = item)
            }

            is SettingsHeaderSubItem -> {
                SettingsHeaderSubItem(item)
            }

            is SettingsSwitchSubItemWithSettingsButtonSubItem -> {
                SettingsSwitchSubItemWithSettingsButtonSubItem(item = item)
            }

            is SettingsSubItemWithModusAccordian -> {
                SettingsSubItemWithModusAccordian(item = item)
            }

            else -> {}
        }
    }
}

@Suppress("MagicNumber")
@Composable
private fun SettingsTextSubItemTitle(settingsTextSubItem: SettingsTextSubItem) {
    // The title is cut to one line with an ellipsis.
    Text(
        text = settingsTextSubItem.title,
        modifier = Modifier.kmpTestTag("textSubItemTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

@Composable
private fun SettingsTextSubItemSubtitle(settingsTextSubItem: SettingsTextSubItem) {
    // A null subtitle is shown as an empty Text rather than being left out.
    Text(
        text = settingsTextSubItem.subtitle.orEmpty(),
        modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

@Composable
private fun SettingsSwitchSubItemTitle(settingsSwitchSubItem: SettingsSwitchSubItem) {
    Text(
        text = settingsSwitchSubItem.title,
        modifier = Modifier.kmpTestTag("switchSubItemTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

@Composable
private fun SettingsSwitchSubItemSubtitle(settingsSwitchSubItem: SettingsSwitchSubItem) {
    // The switch subtitle may wrap to two lines before it is cut with an ellipsis.
    Text(
        text = settingsSwitchSubItem.subtitle.orEmpty(),
        modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

/**
 * Sets the checked state before calling onClick. It does not compose anything, so it can be called
 * from an event handler.
 */
private fun SettingsSwitchSubItemOnCheckedChange(
    checked: MutableState<Boolean>,
    settingsSwitchSubItem: SettingsSwitchSubItem,
    it: Boolean
) {
    checked.value = it
    settingsSwitchSubItem.onClick()
}

@Composable
private fun SettingsSwitchSubItemWithSettingsButtonSubItemTitle(
    settingsSwitchSubItemWithSettingsButtonSubItem: SettingsSwitchSubItemWithSettingsButtonSubItem
) {
    Text(
        text = settingsSwitchSubItemWithSettingsButtonSubItem.title,
        modifier = Modifier.kmpTestTag("switchSubItemTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

/**
 * The order differs from the inline handler in the switch-with-button row: here onClick runs
 * before the button row's visibility changes.
 */
private fun SettingsSwitchSubItemWithSettingsButtonSubItemOnCheckedChange(
    checked: MutableState<Boolean>,
    settingsSwitchSubItemWithSettingsButtonSubItem: SettingsSwitchSubItemWithSettingsButtonSubItem,
    showSettingsButtonSubItem: MutableState<Boolean>,
    it: Boolean
) {
    checked.value = it
    settingsSwitchSubItemWithSettingsButtonSubItem.onClick()
    showSettingsButtonSubItem.value = it
}

@Composable
internal fun IntervalSelectionContent(
    intervals: List<IntervalOption>,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit,
    currentSelection: String
) {
    // Draws one full-width clickable surface per interval, in list order.
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        intervals.forEach { interval ->
            // Selecting an interval also dismisses the sheet
            val onClick = remember(onSelect, interval, onDismiss) {
                {
                    // onSelect runs before onDismiss, so the choice is delivered before the sheet
                    // is closed.
                    onSelect(interval)
                    onDismiss()
                }
            }
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
                color = if (currentSelection == interval.label) {
                    ModusTheme.colors.primaryContainer
                } else Color.Transparent,
                content = {
                    IntervalSelectionRow(interval)
                }
            )
        }
    }
}
