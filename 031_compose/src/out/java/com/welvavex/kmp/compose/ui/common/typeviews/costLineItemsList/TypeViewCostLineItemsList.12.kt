package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Both the close icon and Cancel call onDismiss, so only the full-width error button leads to
 * onConfirm.
 */
@Composable
private fun AlertDialogContent(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Box {
        // Background comes before padding, so the surface colour also fills the 10dp padded
        // border.
        Column(modifier = Modifier.background(ModusTheme.colors.surface).padding(10.dp)) {
            // SpaceBetween keeps the title at the start and pushes the close icon to the far end
            // of the row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ModusText(
                    text = SharedRes.strings.commitment_change_commitment_question.text(),
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface,
                )
                IconButton(onClick = onDismiss, modifier = Modifier) {
                    Icon(
                        modifier = Modifier.padding(5.dp).semantics(mergeDescendants = true) {},
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                    )
                }
            }
            ModusText(
                text = SharedRes.strings.commitment_change_commitment_message.text(),
                style = ModusTheme.typography.body1,
                modifier = Modifier.padding(5.dp),
                color = ModusTheme.colors.onSurface,
            )
            // The positional null after the named text and modifier only compiles while those two
            // stay first and in their declared order; moving them breaks the call.
            ModusButton(
                text = SharedRes.strings.commitment_change_commitment.text(),
                modifier =
                    Modifier.fillMaxWidth().padding(5.dp),
                // explicitly no icon
                null,
                style = ButtonStyle.ERROR_SOLID,
                onClick = onConfirm,
            )

            // The outlined secondary style sets Cancel apart from the solid error confirm button
            // above it.
            ModusButton(
                text = SharedRes.strings.cancel.text(),
                modifier =
                    Modifier.fillMaxWidth().padding(5.dp),
                // explicitly no icon
                null,
                style = ButtonStyle.OUTLINE_SECONDARY,
                onClick = onDismiss,
            )
        }
    }
}
