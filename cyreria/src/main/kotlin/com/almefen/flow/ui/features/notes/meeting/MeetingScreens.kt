/*
 * Two screens built the same way around a view model: each reads the view model's state, turns
 * every user action into an event, and on first composition sends one start-up event and then
 * collects the view model's one-shot effects, whose single case here pops the main back stack. The
 * recorder screen picks exactly one control row from its state flags by priority, and puts the
 * notes field and the transcript under it, with error and plan-limit dialogs drawn over the page.
 * The detail screen lists the note's title, its summary when present, a question field and the
 * latest answer, and asks before deleting.
 */
package com.almefen.flow.ui.features.notes.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderEffect
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderEvent
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderViewModel
import com.almefen.flow.core.presentation.features.meeting.detail.MeetingNoteDetailEffect
import com.almefen.flow.core.presentation.features.meeting.detail.MeetingNoteDetailEvent
import com.almefen.flow.core.presentation.features.meeting.detail.MeetingNoteDetailViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.navigation.SubscriptionEntryReason
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/** Records a meeting: start, the live transcript, stop, then summarise and save or discard. */
@Composable
fun MeetingRecorderScreen(viewModel: MeetingRecorderViewModel = koinViewModel()) {
    // Collected with the lifecycle, so state updates pause while the lifecycle is below started,
    // and each new state recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val navController = LocalMainNavController.current
    // Keyed on Unit, so it runs once while the screen stays composed and is cancelled when it
    // leaves. The event goes out before collection starts, and collect never returns, so it must
    // stay the last statement.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MeetingRecorderEvent.Initialize)
        viewModel.effect.collect { effect ->
            when (effect) {
                // Saving is the only effect, and it closes the recorder by returning to the
                // previous screen.
                MeetingRecorderEffect.MeetingSaved -> navController.popBackStack()
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Meeting recorder", fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onBackground)
        // Branches are tried in order. Recording wins over every other flag, and the three busy
        // flags win over canSave; the start button is offered only when none of them is set.
        when {
            state.isRecording -> {
                // For example, 125 seconds and no detected app gives "Recording • 2:05". A
                // non-null detectedApp is added after a second bullet, and null adds nothing.
                Text("Recording \u2022 ${formatDuration(state.recordingDurationSeconds)}" + state.detectedApp?.let { " \u2022 $it" }.orEmpty(), color = AppTheme.colorScheme.error)
                ActionButton(text = "Stop", onClick = { viewModel.onEvent(MeetingRecorderEvent.StopRecording) })
            }
            state.isProcessing || state.isSummarizing || state.isSaving -> Text("Summarising\u2026", color = AppTheme.colorScheme.onBackground)
            state.canSave -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ActionButton(
                    text = "Summarise and save",
                    onClick = { viewModel.onEvent(MeetingRecorderEvent.SummarizeAndSave) },
                    modifier = Modifier.weight(1f),
                )
                // Discard only sends its event; this branch stays until the state no longer has
                // canSave.
                OutlinedButton(onClick = { viewModel.onEvent(MeetingRecorderEvent.DiscardRecording) }) { Text("Discard") }
            }
            else -> ActionButton(text = "Start recording", onClick = { viewModel.onEvent(MeetingRecorderEvent.StartRecording) })
        }
        OutlinedTextField(
            value = state.userNotes,
            onValueChange = { viewModel.onEvent(MeetingRecorderEvent.UserNotesChanged(it)) },
            label = { Text("Your notes") },
            modifier = Modifier.fillMaxWidth(),
        )
        // Finished segments are drawn in order, then the unfinished interim text at 60% opacity.
        // Blank interim text draws nothing.
        state.liveSegments.forEach { segment -> Text(segment.text, color = AppTheme.colorScheme.onSurface) }
        if (state.interimText.isNotBlank()) Text(state.interimText, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f))
    }
    // Drawn outside the Column, so the dialog sits over the page. Dismissing and OK send the same
    // event, and the dialog stays until errorMessage becomes null.
    state.errorMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(MeetingRecorderEvent.DismissError) },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { viewModel.onEvent(MeetingRecorderEvent.DismissError) }) { Text("OK") } },
        )
    }
    // Both buttons and outside dismissal send DismissPaywall. View Plans sends it first and then
    // opens the subscription screen, passing the limit reason as its enum name.
    if (state.showPaywall) {
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(MeetingRecorderEvent.DismissPaywall) },
            title = { Text("Meeting limit reached") },
            text = { Text("Your plan's meeting recordings are used up. Upgrade to record more.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.onEvent(MeetingRecorderEvent.DismissPaywall)
                    navController.navigate(Destination.Main.Subscription(entryReason = SubscriptionEntryReason.MeetingLimit.name))
                }) { Text("View Plans") }
            },
            dismissButton = { TextButton(onClick = { viewModel.onEvent(MeetingRecorderEvent.DismissPaywall) }) { Text("Maybe Later") } },
        )
    }
}

/**
 * Minutes are not wrapped into hours: 125 gives "2:05" and 3725 gives "62:05".
 */
private fun formatDuration(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

/** One saved meeting: its summary, questions to the AI about it, and deleting it. */
@Composable
fun MeetingNoteDetailScreen(viewModel: MeetingNoteDetailViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val navController = LocalMainNavController.current
    // Same pattern as the recorder: Load is sent once on entry, and effects are then collected
    // until the screen leaves. NavigateBack is how a deletion closes this screen.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MeetingNoteDetailEvent.Load)
        viewModel.effect.collect { effect ->
            when (effect) {
                MeetingNoteDetailEffect.NavigateBack -> navController.popBackStack()
            }
        }
    }
    // Items are added conditionally, so the summary, the thinking row and the answer appear only
    // while their state is set.
    LazyColumn(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Falls back to "Meeting" while the note is still null, for example before Load
                // has filled it in.
                Text(
                    state.note?.title ?: "Meeting",
                    modifier = Modifier.weight(1f),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = AppTheme.colorScheme.onBackground,
                )
                // Only opens the confirmation; nothing is deleted until the dialog's Delete button
                // is pressed.
                IconButton(onClick = { viewModel.onEvent(MeetingNoteDetailEvent.ShowDeleteConfirmation) }, content = trashIconFainter)
            }
        }
        state.note?.summary?.let { summary -> item { Text(summary, color = AppTheme.colorScheme.onSurface) } }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = state.question,
                    onValueChange = { viewModel.onEvent(MeetingNoteDetailEvent.QuestionChanged(it)) },
                    label = { Text("Ask about this meeting") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // Disabled while isAnswering is set, so no second question can be sent before the
                // pending answer arrives.
                OutlinedButton(onClick = { viewModel.onEvent(MeetingNoteDetailEvent.AskQuestion) }, enabled = !state.isAnswering) { Text("Ask") }
            }
        }
        if (state.isAnswering) item(content = thinkingRow)
        state.answer?.let { answer -> item { Text(answer, color = AppTheme.colorScheme.onSurface) } }
    }
    // Delete sends the event but does not navigate; leaving the screen waits for the NavigateBack
    // effect.
    if (state.showDeleteConfirmation) {
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(MeetingNoteDetailEvent.HideDeleteConfirmation) },
            title = { Text("Delete meeting note?") },
            confirmButton = { TextButton(onClick = { viewModel.onEvent(MeetingNoteDetailEvent.Delete) }) { Text("Delete", color = AppTheme.colorScheme.error) } },
            dismissButton = { TextButton(onClick = { viewModel.onEvent(MeetingNoteDetailEvent.HideDeleteConfirmation) }) { Text("Cancel") } },
        )
    }
}
