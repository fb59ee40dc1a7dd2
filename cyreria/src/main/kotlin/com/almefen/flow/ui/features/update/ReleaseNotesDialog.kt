/*
 * Asks UpdateViewModel once for release notes and shows them in an alert while its state holds
 * any.
 */
package com.almefen.flow.ui.features.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.update.UpdateEvent
import com.almefen.flow.core.presentation.features.update.UpdateViewModel
import org.koin.compose.viewmodel.koinViewModel

/** On the main screen: the running version's release notes, shown once per version. */
@Composable
fun ReleaseNotesDialog(viewModel: UpdateViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so the check runs when the dialog enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.onEvent(UpdateEvent.CheckReleaseNotes) }
    // Nothing is drawn while releaseNotes is null. Both the OK button and a tap outside only send
    // DismissReleaseNotes, so the alert stays until the view model clears releaseNotes.
    val notes = state.releaseNotes ?: return
    AlertDialog(
        onDismissRequest = { viewModel.onEvent(UpdateEvent.DismissReleaseNotes) },
        title = { Text("What's new in ${notes.version}") },
        text = { Text(notes.notes) },
        confirmButton = { TextButton(onClick = { viewModel.onEvent(UpdateEvent.DismissReleaseNotes) }) { Text("OK") } },
    )
}
