/*
 * Shows the notes page. A tab row picks between a quick-notes list and a meeting-notes list, and
 * the choice is local UI state. Each list takes its own view model from Koin, sends its load event
 * when it enters composition, and then collects that view model's effects, turning them into
 * navigation on LocalMainNavController. Taps on rows go to the view model as events and come back
 * as effects, while New note and Record a meeting navigate directly. NotesTab is this package's
 * tab type; the imported NotesTabType is the navigation argument it starts from.
 */
package com.almefen.flow.ui.features.notes.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesEffect
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesEvent
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesViewModel
import com.almefen.flow.core.presentation.features.notes.list.NotesEffect
import com.almefen.flow.core.presentation.features.notes.list.NotesEvent
import com.almefen.flow.core.presentation.features.notes.list.QuickNotesViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.ic_play
import com.almefen.flow.ui.foundation.resources.stop
import com.almefen.flow.ui.foundation.text.rememberFriendlyDate
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel
import com.almefen.flow.core.presentation.navigation.NotesTab as NotesTabType

/** Notes in two tabs: the quick notes made by voice, and the recorded meeting notes. */
@Composable
fun NotesScreen(tab: NotesTabType) {
    // remember(tab) resets the selection when the route's tab changes, while taps keep it across
    // recompositions. Every tab value except MEETING starts on the quick notes.
    var selected by remember(tab) { mutableStateOf(if (tab == NotesTabType.MEETING) NotesTab.MEETING_NOTES else NotesTab.QUICK_NOTES) }
    Column(modifier = Modifier.fillMaxSize().padding(top = 16.dp)) {
        // selectedTabIndex uses the ordinal, and the tabs are drawn from entries in the same
        // order, so the indicator lines up with the selected tab.
        SecondaryTabRow(selectedTabIndex = selected.ordinal) {
            NotesTab.entries.forEach { t ->
                Tab(
                    selected = t == selected,
                    onClick = { selected = t },
                    text = { Text(t.title) },
                    icon = { Icon(painterResource(t.icon), contentDescription = null) },
                )
            }
        }
        // Only the selected list is composed, so switching back to a tab composes it afresh, and
        // its LaunchedEffect sends Initialize or Load again.
        when (selected) {
            NotesTab.QUICK_NOTES -> QuickNotesList()
            NotesTab.MEETING_NOTES -> MeetingNotesList()
        }
    }
}

@Composable
private fun QuickNotesList(viewModel: QuickNotesViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val navController = LocalMainNavController.current
    // A tap on a row only sends NoteClick. The note opens here, when the view model answers with
    // NavigateToNote.
    LaunchedEffect(Unit) {
        viewModel.onEvent(NotesEvent.Initialize)
        viewModel.effect.collect { effect ->
            when (effect) {
                is NotesEffect.NavigateToNote -> navController.navigate(Destination.Main.Note(effect.noteId))
            }
        }
    }
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The field shows state.searchQuery, so typed text appears only once the view model has
        // stored it from SearchQueryChanged.
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = { viewModel.onEvent(NotesEvent.SearchQueryChanged(it)) },
            placeholder = { Text("Search") },
            leadingIcon = searchIcon,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(onClick = { navController.navigate(Destination.Main.CreateNote) }) { Text("New note") }
        AnimatedVisibility(visible = state.notes.isNotEmpty(), content = recentsHeader)
        // The empty hint waits for loading to finish, so it does not flash before the first notes
        // arrive.
        if (!state.isLoading && state.notes.isEmpty()) {
            Text("No notes yet. Start a new note and dictate it.", color = AppTheme.colorScheme.onBackground.copy(alpha = 0.6f))
        }
        state.error?.let { Text(it, color = AppTheme.colorScheme.error) }
        LazyColumn {
            // Rows are keyed by note id, which keeps each row's state when the list changes. Ids
            // must be unique, because LazyColumn throws on a duplicate key.
            items(state.notes, key = { it.id }) { note ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.onEvent(NotesEvent.NoteClick(note.id)) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // ifBlank also treats a title made only of spaces as missing.
                        Text(note.title.ifBlank { "Untitled Note" }, color = AppTheme.colorScheme.onSurface)
                        Text(
                            note.transcription,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        )
                        Text(rememberFriendlyDate(note.createdAt), style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                    }
                    // The play button appears only for notes with an audio file. A tap sends
                    // StopAudio when the note is playing and PlayAudio with its id and file
                    // otherwise, and the icon and its description follow isPlaying.
                    note.audioFileName?.let { file ->
                        IconButton(onClick = {
                            viewModel.onEvent(if (note.isPlaying) NotesEvent.StopAudio else NotesEvent.PlayAudio(note.id, file))
                        }) {
                            Icon(
                                painterResource(if (note.isPlaying) Res.drawable.stop else Res.drawable.ic_play),
                                contentDescription = if (note.isPlaying) "Stop" else "Play",
                            )
                        }
                    }
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun MeetingNotesList(viewModel: MeetingNotesViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val navController = LocalMainNavController.current
    LaunchedEffect(Unit) {
        viewModel.onEvent(MeetingNotesEvent.Load)
        viewModel.effect.collect { effect ->
            when (effect) {
                is MeetingNotesEffect.NavigateToMeetingNote -> navController.navigate(Destination.Main.MeetingNote(effect.id))
            }
        }
    }
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Recording starts with the fixed title Meeting, the same fallback shown below for a
        // meeting note with a blank title.
        ActionButton(text = "Record a meeting", onClick = { navController.navigate(Destination.Main.Recording(title = "Meeting")) })
        state.errorMessage?.let { Text(it, color = AppTheme.colorScheme.error) }
        LazyColumn {
            items(state.notes, key = { it.id }) { note ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.onEvent(MeetingNotesEvent.Open(note.id)) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(note.title.ifBlank { "Meeting" }, modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurface)
                    // Delete is sent as soon as the icon is tapped; nothing on this screen asks
                    // for confirmation.
                    IconButton(onClick = { viewModel.onEvent(MeetingNotesEvent.Delete(note.id)) }, content = com.almefen.flow.ui.features.notes.meeting.trashIconFaint)
                }
                HorizontalDivider()
            }
        }
    }
}
