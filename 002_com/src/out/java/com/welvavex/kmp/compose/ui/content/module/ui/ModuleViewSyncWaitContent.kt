/*
 * Shows the body of a notice that another activity type's sync is still running. It is laid out as
 * a title row with a close icon, a message, and a right-aligned dismiss row. Both buttons only
 * write false into the Boolean state passed in by the caller. Nothing here sets that state to true
 * or reads it, so whether the notice is shown rests with the caller.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun ModuleViewSyncWaitContent(syncAlreadyInProgressDialog: MutableState<Boolean>) {
    // The 16 dp padding and 16 dp spacing keep the title row, message and button row evenly apart.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // SpaceBetween puts the title at the start and the close icon at the far end of the
        // full-width row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "Please wait",
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )
            // An empty label with the ICON_ONLY style leaves only the close image visible.
            ModusButton(
                text = "",
                leadingIconPainter = SharedRes.images.close,
                size = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
                onClick = {
                    syncAlreadyInProgressDialog.value = false
                })
        }
        Text(
            text = "Another activity type is being synced, please wait for it to complete.",
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )
        // Arrangement.End pushes the single dismiss button to the trailing edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Unlike the hard-coded title and message, this label comes from shared string
            // resources, and the test tag lets tests find this button.
            ModusButton(
                text = text(SharedRes.strings.dismiss),
                modifier = Modifier.kmpTestTag("offlineFilterDismissButton"),
                leadingIcon = null,
                style = ButtonStyle.SECONDARY,
                onClick = {
                    syncAlreadyInProgressDialog.value = false
                })
        }
    }
}
