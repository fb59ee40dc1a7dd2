package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Content of the confirmation alert dialog for a commitment change: a title
// row with a close button, the message, and the confirm and cancel buttons.
@Composable
private fun ShowAlertDialogContent(
    onDialogConfirm: () -> Unit,
    onDialogDismiss: () -> Unit,
) {
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The background is applied before the padding, so the 10dp inset is filled with the
        // surface colour.
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.surface)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pushes the title to the start and the close button to the end. This
            // only works because fillMaxWidth gives the row spare width to distribute.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ModusText(
                    text = text(SharedRes.strings.commitment_change_commitment_question),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h3
                )
                // This close button and the cancel button both call onDialogDismiss, so the two
                // routes out of the dialog behave identically.
                IconButton(onClick = onDialogDismiss, modifier = Modifier, content = {
                    Text("x")
                })
            }
            ModusText(
                modifier = Modifier.padding(5.dp),
                text = text(SharedRes.strings.commitment_change_commitment_message),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1
            )
            // Only this button calls onDialogConfirm. Every other control in the dialog dismisses
            // it.
            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                onClick = onDialogConfirm,
                buttonStyle = ButtonStyle.ERROR_SOLID,
                text = text(SharedRes.strings.commitment_change_commitment),

                )
            // Padding comes after fillMaxWidth, so each stacked button is inset 5dp inside the
            // full column width.
            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                onClick = onDialogDismiss,
                buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
                text = text(SharedRes.strings.cancel),
            )
        }
    }


}
