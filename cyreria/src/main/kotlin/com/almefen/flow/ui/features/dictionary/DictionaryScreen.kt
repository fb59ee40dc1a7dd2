/*
 * Renders the personal dictionary page from the view model's state and sends each user action back
 * as a DictionaryEvent, keeping no state of its own. Two fields edit a term and its optional
 * replacement, one button adds or saves, a search field filters, and the list shows
 * state.visibleEntries with a toggle, edit and delete on each row.
 */
package com.almefen.flow.ui.features.dictionary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.dictionary.DictionaryEvent
import com.almefen.flow.core.presentation.features.dictionary.DictionaryViewModel
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.trash
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel

/** Personal dictionary: words the recogniser should know, each with an optional replacement, switched on or off. */
@Composable
fun DictionaryScreen(viewModel: DictionaryViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, and each
    // new state recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A bound reference to the view model's handler, shared by every control below.
    val onEvent = viewModel::onEvent
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Dictionary", fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onBackground)
        Text(
            "Add names and terms Oravo should recognise, and what to write instead.",
            color = AppTheme.colorScheme.onBackground.copy(alpha = 0.6f),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Controlled field: the shown text is state.termInput, so typed text appears only once
            // the view model puts the new value into state.
            OutlinedTextField(
                value = state.termInput,
                onValueChange = { onEvent(DictionaryEvent.TermChanged(it)) },
                label = { Text("Word") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            OutlinedTextField(
                value = state.replacementInput,
                onValueChange = { onEvent(DictionaryEvent.ReplacementChanged(it)) },
                label = { Text("Replace with (optional)") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // One button for both cases: its label reads Save while state.editingId is set, and
            // AddEntry is sent either way, so the view model decides whether to add or save.
            OutlinedButton(onClick = { onEvent(DictionaryEvent.AddEntry) }) { Text(if (state.editingId == null) "Add" else "Save") }
        }
        // Shown only when the state carries an error message.
        state.error?.let { Text(it, color = AppTheme.colorScheme.error) }
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = { onEvent(DictionaryEvent.SearchQueryChanged(it)) },
            label = { Text("Search") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows come from state.visibleEntries; what the search query does to that list is
            // decided by the view model.
            items(state.visibleEntries) { entry ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Disabled entries are dimmed: the term drops to 0.4 alpha and the replacement
                    // to 0.6 × 0.4 = 0.24.
                    val alpha = if (entry.isEnabled) 1f else 0.4f
                    Text(entry.term, modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurface.copy(alpha = alpha))
                    // A null replacement shows as an empty cell so the columns stay aligned.
                    Text(entry.replacement ?: "", modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f * alpha))
                    // Each action sends the whole entry rather than a position, so it does not
                    // depend on where the row sits in the filtered list.
                    Switch(checked = entry.isEnabled, onCheckedChange = { onEvent(DictionaryEvent.ToggleEntry(entry)) })
                    TextButton(onClick = { onEvent(DictionaryEvent.EditEntry(entry)) }) { Text("Edit") }
                    IconButton(onClick = { onEvent(DictionaryEvent.RemoveEntry(entry)) }) {
                        Icon(painterResource(Res.drawable.trash), contentDescription = "Delete", tint = AppTheme.colorScheme.error)
                    }
                }
                HorizontalDivider()
            }
        }
    }
}
