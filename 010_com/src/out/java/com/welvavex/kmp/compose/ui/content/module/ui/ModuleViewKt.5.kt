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

// Offline notice with a close button and a dismiss button; both hide the
// "action needs connection" dialog.
@Composable
@Suppress("CyclomaticComplexMethod", "LongMethod")
private fun OfflineNoticeContent(
    actionNeedsConnectionDialog: MutableState<Boolean>,
) {
    // Children get 16dp gaps inside the 16dp padding.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header + close button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // SpaceBetween pins the close button to the right edge, and top alignment keeps it
            // level with the title's first line if the title wraps.
            Text(
                text = text(SharedRes.strings.you_are_offline),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )
            // The label is left empty and the style is icon-only, so the close icon is the only
            // content. Both buttons only write false to the shared state, and the holder of that
            // state decides when the dialog goes away.
            ModusButton(
                text = "",
                icon = SharedRes.images.close,
                onClick = { actionNeedsConnectionDialog.value = false },
                size = ButtonSize.X_SMALL,
                style = ButtonStyle.ICON_ONLY,
            )
        }
        // Description text
        Text(
            text = text(SharedRes.strings.copy_unavailable),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1,
        )
        // Dismiss button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Tests find this button by the "offlineActionDismissButton" tag, so renaming the tag
            // breaks them.
            ModusButton(
                text = text(SharedRes.strings.dismiss),
                modifier =
                    Modifier.fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .kmpTestTag("offlineActionDismissButton"),
                trailingIcon = null,
                style = ButtonStyle.SECONDARY,
                onClick = { actionNeedsConnectionDialog.value = false },
            )
        }
    }
}
