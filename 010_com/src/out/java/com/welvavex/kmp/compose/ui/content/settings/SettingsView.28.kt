package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.material.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
private fun SettingsSubItemWithModusAccordianTitle(item: SettingsSubItemWithModusAccordian) {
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
private fun SettingsButtonSubItemTitle(
    item: SettingsButtonSubItem
) {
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
private fun SettingsButtonSubItemSubtitle(
    item: SettingsButtonSubItem
) {
    Text(
        modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
        text = item.subtitle,
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 2,
    )
}

private fun openFolderDialogConfirm(openFolderDialogEvent: MutableState<SettingsEvent?>, showDialogState: MutableState<Boolean>, onSettingsEvent: (SettingsEvent) -> Unit, it: String) {
    // Dispatches the event stored when the dialog opened, then clears it so a repeated confirm
    // cannot send the same event twice.
    openFolderDialogEvent.value?.let { onSettingsEvent(it) }
    // Cleared before the dialog hides, so a dialog that reopens has no pending event left over.
    openFolderDialogEvent.value = null
    showDialogState.value = false
}

//region Dialogs
private fun clearLogsDialogConfirm(onSettingsEvent: (SettingsEvent) -> Unit, showDialogState: MutableState<Boolean>, it: String) {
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
    // Text that does not parse as a number is sent as 0.0, not dropped. For example, "1.8" sends
    // 1.8 and "abc" sends 0.0.
    onSettingsEvent(SettingsEvent.SetAntennaHeightEvent(newValue.toDoubleOrNull() ?: 0.0))
}

private fun downloadIntervalSelected(
    onSettingsEvent: (SettingsEvent) -> Unit,
    showDownloadIntervalSheet: MutableState<Boolean>,
    interval: IntervalOption
) {
    // The selection is sent first, and only then is the sheet closed.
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
private fun IntervalSelectionRow(interval: IntervalOption) {
    ListItem(
        text = {
            Text(
                text = interval.label,
                color = ModusTheme.colors.onSurface, style = ModusTheme.typography.body1
            )
        },
    )
}
