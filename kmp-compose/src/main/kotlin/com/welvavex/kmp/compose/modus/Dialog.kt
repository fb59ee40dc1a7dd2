/*
 * Shows a modal dialog with a header row (title plus a close icon button), a message, and a
 * right-aligned secondary button. The close button, the secondary button and the window's own
 * dismiss request all call the same onDismiss. The caller owns visibility and must set isVisible
 * to false in onDismiss for the dialog to go away.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

@Composable
fun ModusDialog(
    isVisible: Boolean,
    title: String,
    message: String,
    dismissButtonText: String,
    onDismiss: () -> Unit,
    btnTagForTest: String? = ""// pass only if need to access it in UI test
) {
    // Nothing is composed while isVisible is false, so closing depends on the caller recomposing
    // with false.
    if (isVisible) {
        // Dialog forwards system dismiss requests, such as back or an outside tap, to onDismiss.
        Dialog(onDismissRequest = onDismiss) {
            Surface {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        ModusText(title, ModusTheme.typography.h3, color = ModusTheme.colors.onSurface)
                        // An empty label with ICON_ONLY leaves just the close icon.
                        ModusButton(
                            "",
                            leadingIcon = SharedRes.images.close,
                            style = ButtonStyle.ICON_ONLY,
                            size = ButtonSize.X_SMALL,
                            onClick = onDismiss
                        )
                    }
                    ModusText(message, ModusTheme.typography.body1, color = ModusTheme.colors.onSurface)
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        // A null btnTagForTest becomes an empty string through orEmpty before it
                        // reaches kmpTestTag.
                        ModusButton(
                            dismissButtonText,
                            style = ButtonStyle.SECONDARY,
                            modifier = Modifier.kmpTestTag(btnTagForTest.orEmpty()),
                            onClick = onDismiss
                        )
                    }
                }
            }
        }
    }
}
