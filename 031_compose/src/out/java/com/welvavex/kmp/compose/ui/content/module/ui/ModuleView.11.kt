/*
 * Renders an offline notice as a padded, full-width column with a heading row that has a close
 * icon button, then a message, then a right-aligned dismiss button. Both buttons send the same
 * event to the given ModuleViewModel: ToggleFilterRequiresConnectionDialog with false. Either
 * button therefore leads to the same outcome.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
private fun OfflineBanner(moduleViewModel: ModuleViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // SpaceBetween puts the heading at the start and the close button at the end. Top
        // alignment keeps the icon level with the heading's first line if the heading wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = SharedRes.strings.you_are_offline.text(),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )
            // Keyed on moduleViewModel, so the same lambda instance is reused across
            // recompositions. It is rebuilt only when a different view model is passed in.
            val onClose = remember(moduleViewModel) {
                {
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.ToggleFilterRequiresConnectionDialog(false),
                    )
                }
            }
            // The label is empty and the button passes the close image with ICON_ONLY style.
            ModusButton(
                text = "",
                iconModel = SharedRes.images.close,
                buttonSize = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
                onClick = onClose,
            )
        }
        Text(
            text = SharedRes.strings.you_are_offline_message.text(),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1,
        )
        // End arrangement places the single dismiss button at the row's right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Built separately from onClose but raises the identical event, so either button's
            // action can be changed without touching the other.
            val onDismiss = remember(moduleViewModel) {
                {
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.ToggleFilterRequiresConnectionDialog(false),
                    )
                }
            }
            // Passes no icon, so only the dismiss text is given to this secondary-style button.
            ModusButton(
                text = SharedRes.strings.dismiss.text(),
                modifier = Modifier.kmpTestTag("offlineFilterDismissButton"),
                iconModel = null,
                style = ButtonStyle.SECONDARY,
                onClick = onDismiss,
            )
        }
    }
}
