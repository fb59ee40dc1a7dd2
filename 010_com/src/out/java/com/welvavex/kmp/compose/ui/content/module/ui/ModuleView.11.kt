package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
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

// Barcode-unavailable dialog: its surface wrapper and the column holding the texts and the
// dismiss button.
@Composable
private fun BarcodeUnavailableDialogSurface(
    showBarcodeNotAvailableDialog: MutableState<Boolean>
) {
    Surface(
        content = {
            BarcodeUnavailableDialogContent(showBarcodeNotAvailableDialog)
        }
    )
}

@Composable
private fun BarcodeUnavailableDialogContent(
    showBarcodeNotAvailableDialog: MutableState<Boolean>
) {
    // The same 16.dp gives both the outer inset and the gap between the title, the description and
    // the button row.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text(SharedRes.strings.barcode_unavailable_title),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h3,
        )

        Text(
            text(SharedRes.strings.barcode_unavailable_description),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1,
        )

        // fillMaxWidth lets Arrangement.End push the button to the right edge; a Row that only
        // wraps its content would leave End with no room to act.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Within this view the state is only ever written here, and always with false, so the
            // dialog offers no way to reopen itself.
            ModusButton(
                text = text(SharedRes.strings.settings_dialog_ok),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .kmpTestTag("dismissButton"),
                null,
                buttonStyle = ButtonStyle.PRIMARY,
                onClick = { setShowBarcodeNotAvailableDialog(showBarcodeNotAvailableDialog, false) }
            )
        }
    }
}
