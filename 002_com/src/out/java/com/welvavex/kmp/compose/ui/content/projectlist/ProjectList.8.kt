/*
 * Renders the body of a More Actions bottom sheet that offers the Documents and Direction project
 * actions. It reads the window width class to choose a layout: wider windows get a header row with
 * a title and a close button, and compact windows get a hairline divider instead. One row is then
 * listed per action. A tap on a row turns the row's id back into a ProjectAction and passes it to
 * onActionClick. onClose is reached only through the header's close button.
 */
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Read as dp only in the compact-width branch of the outer Column's modifier chain.
 */
private const val DIALOG_HEIGHT = 120

/**
 * Builds the content of the More Actions bottom sheet
 */
@Composable
fun MoreActionsSheetContent(
    onActionClick: (ProjectAction) -> Unit,
    onClose: () -> Unit
) {
    val sizeClass = calculateWindowSizeClass()
    // Any width class other than Compact, meaning Medium or Expanded, counts as tablet here, and
    // this one flag picks between the header and the divider.
    val isTablet = sizeClass.widthSizeClass != WindowWidthSizeClass.Compact

    // Each SettingsItem copies its id and title from the matching ProjectAction, so the click
    // handler can map a row back to its action by id alone. The list order is the on-screen row
    // order.
    val applicationActions = listOf(
        SettingsItem(ProjectAction.Documents.id, SharedRes.images.folder, ProjectAction.Documents.title),
        SettingsItem(ProjectAction.Direction.id, SharedRes.images.ic_directions, ProjectAction.Direction.title)
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .apply { if (!isTablet) height(DIALOG_HEIGHT.dp) }
            .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        // Header for tablet
        if (isTablet) {
            // Box stacks its children, so the align modifiers pin the title to the start edge and
            // the close button to the end edge of the same row.
            Box(Modifier.fillMaxWidth()) {
                ModusText(
                    text = text(SharedRes.strings.more_actions),
                    textStyle = ModusTheme.typography.h5,
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Center
                )
                // This is the only place onClose is invoked, since the compact layout renders no
                // close button.
                ModusButton(
                    title = "",
                    icon = Icons.Default.Clear,
                    style = ButtonStyle.ICON_ONLY,
                    onClick = onClose,
                    modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("closeButton")
                )
            }
        }

        // Actions list
        if (!isTablet) HorizontalDivider(
            thickness = Dp.Hairline,
            color = ModusTheme.colors.modusDividerColor
        )
        Column {
            // Each row's click handler compares item.id with the Documents id: a match yields
            // Documents and any other id yields Direction. A third entry added to
            // applicationActions would therefore report Direction unless this branch is extended.
            applicationActions.forEach { item ->
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = item,
                    onClick = {
                        val action = if (item.id == ProjectAction.Documents.id) {
                            ProjectAction.Documents
                        } else {
                            ProjectAction.Direction
                        }
                        onActionClick.invoke(action)
                    },
                    title = item.title
                )
            }
        }
    }
}
