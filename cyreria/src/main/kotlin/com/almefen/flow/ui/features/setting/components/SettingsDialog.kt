/*
 * Wraps a settings dialog's body in one shared frame: a Compose Dialog holding a rounded surface,
 * whose column stacks a header row, the caller's content and, optionally, a button row. Dismissal
 * goes through onDismiss from three places: a platform dismiss request, the header close mark and
 * Cancel. onConfirm drives the footer, and passing null for it removes the whole footer, which is
 * how single-tap pickers use this frame.
 */
package com.almefen.flow.ui.features.setting.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.almefen.flow.ui.foundation.components.custom.GradientButton
import com.almefen.flow.ui.foundation.theme.AppTheme
import androidx.compose.ui.graphics.Color

/** The frame of the settings dialogs: a title with a close mark, the body, Cancel and Save. */
@Composable
fun SettingsDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: (() -> Unit)?,
    confirmText: String = "Save",
    content: @Composable ColumnScope.() -> Unit,
) {
    // onDismissRequest fires when the platform asks the dialog to close. It calls the same
    // onDismiss as the close and Cancel buttons, so the caller owns the shown/hidden flag and has
    // to clear it there.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = AppTheme.colorScheme.surface) {
            // The width is clamped to 360–480 dp, so short bodies do not collapse and long ones do
            // not stretch the dialog. The 12 dp spacing separates header, content and footer.
            Column(
                modifier = Modifier.widthIn(min = 360.dp, max = 480.dp).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the title all the width left after the close button. This
                    // keeps the button at the right edge, and a long title wraps instead of
                    // squeezing the button.
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = AppTheme.colorScheme.onSurface,
                    )
                    TextButton(onClick = onDismiss) {
                        Text("\u2715", color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f), style = MaterialTheme.typography.titleMedium)
                    }
                }
                // The body runs in this ColumnScope, so its children get the same 12 dp spacing as
                // the header and footer.
                content()
                // With onConfirm null there is no Cancel or confirm button; a caller that applies
                // a choice on tap has to close the dialog itself.
                if (onConfirm != null) {
                    // spacedBy with Alignment.End packs Cancel and the confirm button against the
                    // right edge, 8 dp apart.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    ) {
                        TextButton(onClick = onDismiss) {
                            Text("Cancel", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
                        }
                        // The label colour is fixed white rather than taken from the theme.
                        GradientButton(onClick = onConfirm) { Text(confirmText, color = Color.White) }
                    }
                }
            }
        }
    }
}
