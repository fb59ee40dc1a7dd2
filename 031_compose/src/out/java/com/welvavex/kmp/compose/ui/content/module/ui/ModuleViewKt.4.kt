/*
 * Renders the body of a barcode-unavailable message, with a title, a description and an OK button
 * that clears a caller-owned flag.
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
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The caller owns this flag. This composable never reads it and only ever sets it to false.
 */
@Composable
private fun BarcodeUnavailableContent(showBarcodeNotAvailableDialog: MutableState<Boolean>) {
    // The children stack at full width with 16dp padding and 16dp gaps between them, aligned to
    // the start edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The title and description both use the onSurface colour, and their wording comes from
        // shared string resources.
        Text(
            text = text(SharedRes.strings.barcode_unavailable_title),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h3
        )
        Text(
            text = text(SharedRes.strings.barcode_unavailable_description),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )
        // The End arrangement on a full-width row pushes the single button to the trailing edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Tapping OK sets the passed-in flag to false. The "dismissButton" tag lets UI tests
            // find this button.
            ModusButton(
                text = text(SharedRes.strings.settings_dialog_ok),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("dismissButton"),
                buttonStyle = ButtonStyle.PRIMARY,
                onClick = { showBarcodeNotAvailableDialog.value = false },
            )
        }
    }
}
