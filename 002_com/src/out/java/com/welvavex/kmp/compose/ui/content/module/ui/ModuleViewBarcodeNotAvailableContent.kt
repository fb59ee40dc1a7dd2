/*
 * Shows the body of a "barcode unavailable" dialog: a title, a description and a right-aligned OK
 * button. Whether the dialog is shown is held in the caller's MutableState. The button only ever
 * writes false into it, so the dialog closes only if the caller reads that state.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ModuleViewBarcodeNotAvailableContent(showBarcodeNotAvailableDialog: MutableState<Boolean>) {
    // The width is filled before the padding is applied, so the 16dp inset sits inside the full
    // width. spacedBy puts 16dp between the three children.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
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
        // Arrangement.End pushes the single button to the right edge of the full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Because remember has no keys, one lambda is kept across recompositions. It stays
            // bound to the MutableState from the first composition, even if a different one is
            // passed in later.
            val onClick = remember { { showBarcodeNotAvailableDialog.value = false } }
            // The "dismissButton" tag is the handle UI tests use to find this button.
            ModusButton(
                text = text(SharedRes.strings.settings_dialog_ok),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("dismissButton"),
                style = ButtonStyle.PRIMARY,
                onClick = onClick
            )
        }
    }
}
