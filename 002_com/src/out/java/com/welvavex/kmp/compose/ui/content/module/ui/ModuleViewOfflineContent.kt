/*
 * Renders an offline notice: a heading row with a close icon, an explanation line, and a
 * full-width dismiss button, stacked in a padded column with 16 dp gaps. Both buttons do the same
 * thing: they set the caller-supplied boolean state to false, so any composable reading that state
 * recomposes. This function never reads the state or sets it to true.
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

/**
 * The caller owns the state, and this function writes to it only when a click happens.
 */
@Composable
fun ModuleViewOfflineContent(actionNeedsConnectionDialog: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // SpaceBetween pushes the heading to the left edge and the close icon to the right
            // edge.
            Text(
                text = text(SharedRes.strings.you_are_offline),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )
            // Passes an empty label with the ICON_ONLY style and the close image; the trailing
            // lambda is the click handler.
            ModusButton(
                text = "",
                iconRes = SharedRes.images.close,
                size = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY
            ) {
                actionNeedsConnectionDialog.value = false
            }
        }
        Text(
            text = text(SharedRes.strings.copy_unavailable),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The row is end-aligned, but fillMaxWidth still makes the button span the whole row.
            // The test tag lets UI tests find this button, which has the same effect as the close
            // icon.
            ModusButton(
                text(SharedRes.strings.dismiss),
                modifier = Modifier.fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .kmpTestTag("offlineActionDismissButton"),
                iconColorOverride = null,
                style = ButtonStyle.SECONDARY,
                onClick = { actionNeedsConnectionDialog.value = false }
            )
        }
    }
}
