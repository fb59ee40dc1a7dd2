/*
 * Draws an offline notice as a vertical stack: a header row with a title and a close icon, an
 * explanatory message, and a right-aligned dismiss button. It holds no state of its own. Both
 * buttons send the same ModuleViewEvents.ToggleFilterRequiresConnectionDialog(false) to the given
 * ModuleViewModel through raiseEvent, so they behave identically, and a change to one handler
 * should be mirrored in the other.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun OfflineBannerContent(
    moduleViewModel: ModuleViewModel,
) {
    // Full width with 16dp padding, and 16dp between the header row, the message and the button
    // row.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // SpaceBetween pushes the title to the start and the close icon to the end, and Top
        // alignment keeps the icon level with the first line if the title wraps.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = SharedRes.strings.you_are_offline.text(),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )
            // ICON_ONLY style with an empty text string shows only the close image, at X_SMALL
            // size.
            ModusButton(
                text = "",
                image = SharedRes.images.close,
                size = ButtonSize.X_SMALL,
                buttonStyle = ButtonStyle.ICON_ONLY,
                onClick = {
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                            false,
                        ),
                    )
                },
            )
        }
        Text(
            text = SharedRes.strings.you_are_offline_message.text(),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1,
        )
        // Arrangement.End places the single dismiss button at the trailing edge.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // UI tests can find this button by its test tag, so renaming the tag breaks those
            // lookups.
            ModusButton(
                text = SharedRes.strings.dismiss.text(),
                modifier =
                    Modifier.kmpTestTag("offlineFilterDismissButton"),
                buttonStyle = ButtonStyle.SECONDARY,
                onClick = {
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                            false,
                        ),
                    )
                },
            )
        }
    }
}
