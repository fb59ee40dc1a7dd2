package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// More-actions sheet content: a title row with a close button on tablets, a divider on phones,
// and the list of action rows.
@Composable
fun MoreActionsSheetContent(
    selectedItem: AppListDisplayItem?,
    onActionClick: (ProjectAction) -> Unit,
    onClose: () -> Unit,
) {
    // Any width class other than Compact, which means Medium or Expanded, gets the tablet layout
    // with the title header and the close button.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    // Mutable so that Direction can be appended. Rows always show in list order, with View details
    // and Documents first.
    val applicationActions = mutableListOf(
        SettingsItem(
            ProjectAction.ViewDetails.id,
            SharedRes.images.info_outline,
            ProjectAction.ViewDetails.title
        ),
        SettingsItem(
            ProjectAction.Documents.id,
            SharedRes.images.folder,
            ProjectAction.Documents.title
        )
    )
    // A null selection counts as no geometry support, so only the two fixed actions show.
    if (selectedItem?.supportsGeometry == true) {
        applicationActions.add(
            SettingsItem(
                ProjectAction.Direction.id,
                SharedRes.images.ic_directions,
                ProjectAction.Direction.title
            )
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .apply {
                if (!isTablet) height(120.dp)
            }
            .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        if (isTablet) {
            // Tablet header
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Title
                ModusText(
                    text = SharedRes.strings.more_actions.text(),
                    style = ModusTheme.typography.h5,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                )
                // End-aligned close icon button
                ModusButton(
                    text = "",
                    style = ButtonStyle.ICON_ONLY,
                    icon = Icons.Default.Clear,
                    onClick = onClose,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .kmpTestTag("closeButton")
                )
            }
        }
        // Phones have no header row, so a hairline divider takes its place above the actions.
        if (!isTablet) {
            HorizontalDivider(thickness = Dp.Hairline, color = ModusTheme.colors.modusDividerColor)
        }
        Column {
            // Each row's click lambda is remembered against onActionClick and its item, so the
            // same lambda is reused across recompositions until either one changes.
            applicationActions.forEach { item ->
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = item,
                    title = item.title,
                    onClick = remember(onActionClick, item) {
                        { _: Int ->
                            when (item.id) {
                                // The row's Int argument is ignored. The action is picked by
                                // matching the item's id, and an id that matches none of the three
                                // does nothing.
                                ProjectAction.ViewDetails.id -> onActionClick(ProjectAction.ViewDetails)
                                ProjectAction.Documents.id -> onActionClick(ProjectAction.Documents)
                                ProjectAction.Direction.id -> onActionClick(ProjectAction.Direction)
                            }
                        }
                    },
                )
            }
        }
    }
}
