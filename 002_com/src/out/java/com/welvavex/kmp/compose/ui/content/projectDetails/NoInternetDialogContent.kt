/*
 * Renders the body of the no-internet dialog for project details: a header row with a title and a
 * close icon button, a message, and a right-aligned dismiss button. The composable keeps no state
 * of its own. Both buttons raise the same HideNoInternetDialog event on the view model, so closing
 * and dismissing act alike.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun NoInternetDialogContent(viewModel: ProjectDetailsViewModel) {
    // The 16dp padding and 16dp spacing separate the header, the message and the action row
    // evenly.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // SpaceBetween pins the title to the left edge and the close button to the right; Top
        // alignment keeps the button level with the title's first line if the title wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = SharedRes.strings.project_details_no_internet_header.text(),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )
            // This is an icon-only close button with empty text, and it raises the same hide event
            // as the dismiss button below.
            ModusButton(
                text = "",
                icon = SharedRes.images.close,
                size = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
                onClick = {
                    viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog)
                }
            )
        }
        Text(
            text = SharedRes.strings.project_details_no_internet_message.text(),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )
        // End arrangement puts the single dismiss button at the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // UI tests can find this button by the test tag "offlineDismissButton".
            ModusButton(
                text = SharedRes.strings.dismiss.text(),
                modifier = Modifier.kmpTestTag("offlineDismissButton"),
                icon = null as ImageVector?,
                style = ButtonStyle.SECONDARY,
                onClick = {
                    viewModel.raiseEvent(ProjectDetailsViewEvent.HideNoInternetDialog)
                }
            )
        }
    }
}
