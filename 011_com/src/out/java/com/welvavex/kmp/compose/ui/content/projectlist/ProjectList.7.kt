/*
 * Renders a column of option rows for the project list's more-actions sheet and reports the tapped
 * row to the caller as a ProjectAction. The action list is built first and then drawn as rows in
 * the same order; each row's click handler finds the ProjectAction whose id matches its
 * SettingsItem.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes

// Builds the more-actions bottom sheet: a list of actions, with the direction
// action added only when the selected project supports geometry.
@Composable
fun MoreActionsSheetContent(
    selectedItem: AppListDisplayItem?,
    onActionClick: (ProjectAction) -> Unit,
    onClose: () -> Unit
) {
    // Any width class other than Compact counts as a tablet here.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // View details and Documents always come first; the array is copied into a mutable list so the
    // optional row can be appended.
    val applicationActions = arrayOf(
        SettingsItem(id = ProjectAction.ViewDetails.id, imageRes = SharedRes.images.info_outline, ProjectAction.ViewDetails.title),
        SettingsItem(id = ProjectAction.Documents.id, imageRes = SharedRes.images.folder, ProjectAction.Documents.title)
    ).toMutableList()

    // A null item, or a false supportsGeometry, leaves only the two fixed rows.
    if (selectedItem?.supportsGeometry == true)
    {
        // Appended last, so it is always the third row when present.
        applicationActions.add(SettingsItem(id = ProjectAction.Direction.id, imageRes = SharedRes.images.ic_directions, ProjectAction.Direction.title))
    }

    val columnModifier = Modifier.fillMaxWidth()
    if (!isTablet) {
        // The result is not applied to the column, so it keeps its natural height.
        columnModifier.height(120.dp)
    }
    Column(modifier = columnModifier
        .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        Column {
            for (settingItem in applicationActions) {
                // The click handler's Int argument is ignored. The handler is remembered per
                // callback and item, and `first` would throw NoSuchElementException if no
                // ProjectAction matched the id. Every id here comes from a ProjectAction entry.
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    settingsItem = settingItem,
                    itemTitle = settingItem.title,
                    itemClicked = remember(onActionClick, settingItem) {
                        { _: Int ->
                            onActionClick(ProjectAction.entries.first { action -> action.id == settingItem.id })
                        }
                    }
                )
            }
        }
    }
}
