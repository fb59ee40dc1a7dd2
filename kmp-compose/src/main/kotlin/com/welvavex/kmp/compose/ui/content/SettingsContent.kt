/*
 * Renders a full-size column of four setting buttons, each of which only prints its label to
 * standard output, and a Dismiss button that hands control back to the caller.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SettingsContent(
    onDismiss: () -> Unit
) {

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        OutlinedButton(onClick = { println("Setting A") }) {
            Text("Setting A")
        }
        OutlinedButton(onClick = { println("Setting B") }) {
            Text("Setting B")
        }
        OutlinedButton(onClick = { println("Setting C") }) {
            Text("Setting C")
        }
        OutlinedButton(onClick = { println("Setting D") }) {
            Text("Setting D")
        }
        // This button is the screen's only way out; the caller decides what dismissing means.
        OutlinedButton(onClick = { onDismiss() }) {
            Text("Dismiss")
        }
    }
}
