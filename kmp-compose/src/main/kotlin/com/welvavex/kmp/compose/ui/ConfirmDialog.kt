/*
 * Shows a modal confirmation dialog built from a ConfirmDialogProperties value: a title, a message
 * and a right-aligned row with a dismiss and a confirm button. It keeps no state of its own. The
 * dialog stays on screen while the caller keeps composing it, so the callbacks must take it out of
 * composition to close it.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * The caller's modifier is applied to the inner Surface, not to the dialog window, with kmpTestTag
 * chained after it.
 */
@Composable
fun ConfirmDialog(
    modifier: Modifier = Modifier,
    dialogProperties: ConfirmDialogProperties,
    onConfirmClick: () -> Unit,
    onDismissCLick: () -> Unit
) {
    // onDismissCLick is both the window's dismiss request and the dismiss button's action. Back
    // press, an outside tap (only when isCancellable is true) and the dismiss button all reach the
    // same callback. With isCancellable false, only the two buttons can fire a callback.
    Dialog(
        onDismissRequest = onDismissCLick,
        properties = DialogProperties(
            dismissOnBackPress = dialogProperties.isCancellable,
            dismissOnClickOutside = dialogProperties.isCancellable,
            usePlatformDefaultWidth = true
        )
    ) {
        Surface(
            modifier = modifier.kmpTestTag("confirmDialog"),
            shape = ModusTheme.shapes.listCard,
            color = ModusTheme.colors.surfaceContainerLowest
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = dialogProperties.title,
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h3
                )
                // The 66 dp bottom padding adds to the column's 16 dp spacing, leaving 82 dp
                // between the message and the button row.
                Text(
                    text = dialogProperties.message,
                    modifier = Modifier.padding(bottom = 66.dp),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1
                )
                // End arrangement keeps declaration order at the right edge, so confirm is
                // rightmost, 16 dp from dismiss.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    ModusButton(
                        text = dialogProperties.dismissButtonText,
                        modifier = Modifier.kmpTestTag("dismissButton"),
                        leadingIcon = null,
                        onClick = onDismissCLick,
                        style = ButtonStyle.OUTLINE_SECONDARY
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    ModusButton(
                        text = dialogProperties.confirmButtonText,
                        modifier = Modifier.kmpTestTag("confirmButton"),
                        leadingIcon = null,
                        onClick = onConfirmClick,
                        style = ButtonStyle.PRIMARY
                    )
                }
            }
        }
    }
}
