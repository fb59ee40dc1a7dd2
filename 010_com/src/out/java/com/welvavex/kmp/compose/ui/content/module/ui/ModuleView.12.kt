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
import androidx.compose.ui.graphics.vector.ImageVector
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

// Offline filter dialog content: a header row with a close button, a message
// and a row with the dismiss button. Both buttons hide the dialog.
@Composable
private fun OfflineFilterContent(moduleViewModel: ModuleViewModel) {
    Column (modifier =  Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = text(resource = SharedRes.strings.you_are_offline),

                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )


            // The close button uses the ICON_ONLY style with an empty label. SpaceBetween in the
            // row above keeps the title at the start and this button at the far end.
            ModusButton(
                label = "",
                leadingIcon = SharedRes.images.close,
                buttonSize = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
                onClick = remember(moduleViewModel){
                    {
                        // Raising the toggle with show = false hides the dialog. The dismiss
                        // button below does the same.
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                                show = false
                            )
                        )
                    }
                }
            )
        }
        Text(
            text = text(resource = SharedRes.strings.you_are_offline_message),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            ModusButton(
                label = text(resource = SharedRes.strings.dismiss),
                leadingIcon = null as ImageVector?,
                style = ButtonStyle.SECONDARY,
                modifier = Modifier.kmpTestTag("offlineFilterDismissButton"),
                onClick = remember(moduleViewModel){
                    {
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.ToggleFilterRequiresConnectionDialog(
                                show = false
                            )
                        )
                    }
                }

            )
        }
    }
}
