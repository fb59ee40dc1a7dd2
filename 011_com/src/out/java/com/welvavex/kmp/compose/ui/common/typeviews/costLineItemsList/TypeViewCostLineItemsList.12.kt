package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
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

// Content of the change-commitment confirmation dialog: a title row with a
// close button, a message, and the confirm and cancel buttons inside a styled column.
@Composable
private fun showAlertDialogContent(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Box {
        // Main Dialog Box
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.surface)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // fillMaxWidth together with SpaceBetween keeps the title at the start and pushes the
            // close icon to the far end of the row. The small bottom padding separates this row
            // from the message.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ModusText(
                    text = text(SharedRes.strings.commitment_change_commitment_question),
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface
                )
                // The close icon calls the same onDismiss as the Cancel button, so closing from
                // the title row and pressing Cancel look identical to the caller. Only the confirm
                // button reaches onConfirm.
                IconButton(onClick = onDismiss, modifier = Modifier) {
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Default.Cancel,
                        contentDescription = null
                    )
                }

            }

            // The message uses the same 5.dp padding as the two buttons below, so their edges line
            // up inside the column's 10.dp padding.
            ModusText(
                text = text(SharedRes.strings.commitment_change_commitment_message),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(5.dp)
            )

            // Confirm Button
            ModusButton(
                onClick = onConfirm,
                text = text(SharedRes.strings.commitment_change_commitment),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                style = ButtonStyle.ERROR_SOLID
            )

            // Cancel Button
            ModusButton(
                onClick = onDismiss,
                text = text(SharedRes.strings.cancel),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                style = ButtonStyle.OUTLINE_SECONDARY
            )
        }
    }

}
