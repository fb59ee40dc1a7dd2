package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Content of the dialog shown while another sync is in progress: a waiting
// message, a close icon button, an explanatory line and a dismiss button.
@Composable
private fun SyncInProgressDialogContent(syncAlreadyInProgressDialog: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Please wait", color = ModusTheme.colors.onSurface, style = ModusTheme.typography.h3)
            // ICON_ONLY shows just the close image, so the label is left empty.
            ModusButton(
                label = "",
                imageRes = SharedRes.images.close,
                buttonSize = ButtonSize.X_SMALL,
                buttonStyle = ButtonStyle.ICON_ONLY,
                onClicked = remember {{
                    syncAlreadyInProgressDialog.value = false
                }},
            )
        }
        Text(text = "Another activity type is being synced, please wait for it to complete.", color = ModusTheme.colors.onSurface, style = ModusTheme.typography.body1)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The cast gives the untyped null a type, so this call resolves to the ModusButton
            // overload that takes an ImageVector in third position.
            ModusButton(
                label = text(SharedRes.strings.dismiss),
                modifier = Modifier.kmpTestTag("offlineFilterDismissButton"),
                null as ImageVector?,
                buttonStyle = ButtonStyle.SECONDARY,
                onClicked = remember {{
                    // Dismiss does exactly what the close icon does. Both only set the flag to
                    // false and do nothing about the running sync.
                    syncAlreadyInProgressDialog.value = false
                }},
            )
        }
    }
}
