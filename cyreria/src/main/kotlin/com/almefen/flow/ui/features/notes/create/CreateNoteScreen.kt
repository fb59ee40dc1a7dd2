/*
 * Drives the screen for composing a new note by typing or by voice recording. CreateNoteScreen
 * collects the view model's state, holds the rich text editor state, and uses keyed effects to
 * merge transcription text into the editor as it changes. Raw transcription is inserted piece by
 * piece at the cursor, and the enhanced transcription then replaces the whole editor content.
 * lastAppliedTranscription and preRecordingText are shared between these effects.
 * CreateNoteContent only renders the state it is given and reports user actions as events, while
 * every effect emission from the view model resets it and navigates back.
 */
package com.almefen.flow.ui.features.notes.create

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mohamedrejeb.richeditor.annotation.ExperimentalRichTextApi
import com.mohamedrejeb.richeditor.model.RichTextState
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.material3.OutlinedRichTextEditor
import com.mohamedrejeb.richeditor.ui.material3.RichTextEditorDefaults
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteEvent
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteState
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteViewModel
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.notes.common.RichTextToolbar
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.ic_microphone
import com.almefen.flow.ui.foundation.resources.stop
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point that wires the view model, the editor state and navigation to the stateless
 * CreateNoteContent below.
 */
@Composable
fun CreateNoteScreen(
    viewModel: CreateNoteViewModel = koinViewModel()
) {
    // Read from the composition local so both the effect collector and the back handler can pop
    // this screen.
    val mainNavController = LocalMainNavController.current
    // Collected with lifecycle awareness, so a new state recomposes the screen and restarts any
    // effect keyed on a field that changed.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Editor state is remembered, so typed and transcribed text survives recomposition. Both
    // transcription effects write into it.
    val richTextState = rememberRichTextState()

    // The last transcription text already merged into the editor, used to insert only newly
    // arrived text. Starts empty, so the first non-blank transcription is inserted whole.
    var lastAppliedTranscription by remember { mutableStateOf("") }
    // Markdown snapshot of the editor taken when recording starts, so the enhanced result can be
    // appended to what was written before.
    var preRecordingText by remember { mutableStateOf("") }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(CreateNoteEvent.Initialize)
    }

    // Restarts whenever recordingState changes, but only takes a snapshot when the new state is
    // RECORDING. Stopping or idling leaves the last snapshot in place.
    LaunchedEffect(state.recordingState) {
        if (state.recordingState == CreateNoteState.RecordingState.RECORDING) {
            preRecordingText = richTextState.toMarkdown()
        }
    }

    // Runs each time originalTranscription changes. Blank values and a value equal to the last
    // applied text are ignored, so repeated emissions do not duplicate text.
    LaunchedEffect(state.originalTranscription) {
        val transcription = state.originalTranscription
        if (transcription.isNotBlank() && transcription != lastAppliedTranscription) {
            // Inserts only the new suffix when the transcription extends the previous one. For
            // example, last "hello" and new "hello world" gives a delta of " world". If the new
            // text does not start with the previous one, such as "help" after "hello", the whole
            // string is inserted.
            val delta = if (lastAppliedTranscription.isNotBlank() && transcription.startsWith(lastAppliedTranscription)) {
                transcription.removePrefix(lastAppliedTranscription)
            } else {
                transcription
            }
            // A delta of only whitespace inserts nothing, yet the bookkeeping below still
            // advances.
            if (delta.isNotBlank()) {
                // Insert at current cursor position
                richTextState.addTextAfterSelection(delta)
            }
            // Updated even when nothing was inserted, so the next delta is measured against the
            // newest transcription.
            lastAppliedTranscription = transcription
        }
    }

    // Replaces the entire editor content with setMarkdown, which discards the raw text inserted
    // piece by piece during recording. Any edits made in the editor since the snapshot are also
    // lost.
    LaunchedEffect(state.enhancedTranscription) {
        val enhanced = state.enhancedTranscription
        if (enhanced.isNotBlank() && enhanced != lastAppliedTranscription) {
            // Append to pre-recording text if it exists
            val fullContent = if (preRecordingText.isNotBlank()) {
                "$preRecordingText\n\n$enhanced"
            } else {
                enhanced
            }
            richTextState.setMarkdown(fullContent)
            // Recording the enhanced text here means a later originalTranscription equal to it is
            // skipped. A later one that extends it inserts only the extension.
            lastAppliedTranscription = enhanced
        }
    }

    // Each emission, whatever its value, resets the view model and leaves the screen. Collection
    // lasts as long as the screen is composed.
    LaunchedEffect(Unit) {
        viewModel.effect.collect {
            viewModel.onEvent(CreateNoteEvent.Reset)
            mainNavController.popBackStack()
        }
    }

    // The back action follows the same reset-then-pop order as the effect path, so leaving either
    // way clears the view model's note state.
    CreateNoteContent(
        state = state,
        richTextState = richTextState,
        onEvent = viewModel::onEvent,
        onBack = {
            viewModel.onEvent(CreateNoteEvent.Reset)
            mainNavController.popBackStack()
        }
    )
}

/**
 * Renders the top bar, the formatting toolbar, the editor and the recording bar from the given
 * state. All flags below are recomputed on each recomposition.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class, ExperimentalRichTextApi::class)
private fun CreateNoteContent(
    state: CreateNoteState,
    richTextState: RichTextState,
    onEvent: (CreateNoteEvent) -> Unit,
    onBack: () -> Unit
) {
    val isRecording = state.recordingState == CreateNoteState.RecordingState.RECORDING
    // Busy covers both transcription and post-processing. It disables Save and the mic button and
    // makes the editor read-only.
    val isBusy = state.isTranscribing || state.isProcessing
    // Trimmed plain text drives Save enablement, the automatic title and the character count, so
    // whitespace-only content counts as empty.
    val plainTextContent = richTextState.toText().trim()
    // Markdown keeps the formatting and is what gets saved, while the plain text above is used
    // only for checks and the title.
    val markdownContent = richTextState.toMarkdown()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // ── Top bar ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Text-based back button that calls onBack, the same action as the effect-driven exit.
            Text(
                text = "←",
                modifier = Modifier
                    .clickable { onBack() }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                color = AppTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "New Note",
                color = AppTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            // Saves only when not busy, not recording and not blank. The onClick check repeats the
            // blank test from the enabled flag.
            TextButton(
                onClick = {
                    if (plainTextContent.isNotBlank()) {
                        // Builds a title from the first 50 characters, with newlines turned into
                        // spaces. "..." is added only when text was cut. For example, 80
                        // characters of content give 50 characters plus "...", while 30 characters
                        // give the 30 unchanged.
                        val autoTitle = plainTextContent.take(50).replace("\n", " ").trim().let {
                            if (it.length < plainTextContent.length) "$it..." else it
                        }
                        // The title event is sent before the save event, so the view model
                        // receives the title before the save request with the markdown body.
                        onEvent(CreateNoteEvent.TitleChanged(autoTitle))
                        onEvent(CreateNoteEvent.SaveNoteClick(markdownContent))
                    }
                },
                enabled = !isBusy && !isRecording && plainTextContent.isNotBlank()
            ) {
                // Dims the label under exactly the conditions that disable the button, keeping the
                // colour in step with the enabled flag.
                Text(
                    text = "Save",
                    color = if (isBusy || isRecording || plainTextContent.isBlank())
                        AppTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                    else AppTheme.colorScheme.primary
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // Toolbar edits the same richTextState as the editor, so formatting applies to the current
        // selection.
        RichTextToolbar(richTextState, Modifier, true)

        Spacer(Modifier.height(8.dp))

        // ── Rich Text Editor ──
        OutlinedRichTextEditor(
            state = richTextState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .border(
                    1.dp,
                    AppTheme.colorScheme.outline.copy(alpha = 0.12f),
                    RoundedCornerShape(12.dp)
                )
                .padding(8.dp),
            readOnly = isBusy,
            textStyle = MaterialTheme.typography.bodyMedium.copy(
                color = AppTheme.colorScheme.onSurface,
                lineHeight = 22.sp
            ),
            placeholder = {
                Text(
                    text = if (isRecording) "Listening..."
                    else if (isBusy) "Processing your note..."
                    else "Start typing or record your thoughts...",
                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                )
            },
            shape = RoundedCornerShape(12.dp),
            colors = RichTextEditorDefaults.outlinedRichTextEditorColors(
                containerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            )
        )

        Spacer(Modifier.height(10.dp))

        // ── Bottom bar: Mic button + status ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mic button
            IconButton(
                onClick = { if (isRecording) onEvent(CreateNoteEvent.StopRecording) else onEvent(CreateNoteEvent.StartRecording) },
                modifier = Modifier.size(38.dp),
                enabled = !isBusy || isRecording, // speech-to-text streams while recording, so it is busy then
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = if (isRecording) Color.Red.copy(alpha = 0.12f)
                    else AppTheme.colorScheme.primaryContainer.copy(alpha = 0.9f),
                    contentColor = if (isRecording) Color.Red
                    else AppTheme.colorScheme.onPrimaryContainer,
                    disabledContainerColor = AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                    disabledContentColor = AppTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                )
            ) {
                // Shows a stop icon while recording and a microphone otherwise, matching which
                // event the click sends.
                Icon(
                    painter = painterResource(
                        if (isRecording) Res.drawable.stop else Res.drawable.ic_microphone
                    ),
                    contentDescription = if (isRecording) "Stop recording" else "Start recording",
                    modifier = Modifier.size(18.dp)
                )
            }

            // Status text / char count
            if (isRecording || isBusy) {
                // Status row replaces the character count while recording or busy.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Red while recording and the primary colour while only transcribing or
                    // processing.
                    val pulseColor = when {
                        isRecording -> Color.Red
                        else -> AppTheme.colorScheme.primary
                    }
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .background(pulseColor, CircleShape)
                    )
                    // Recording takes priority over the busy flags, then transcribing over
                    // processing.
                    val statusText = when {
                        isRecording -> "Recording... ${state.recordingDuration}"
                        state.isTranscribing -> "Transcribing..."
                        state.isProcessing -> "Processing..."
                        else -> ""
                    }
                    Text(
                        text = statusText,
                        color = if (isRecording) Color.Red.copy(alpha = 0.8f)
                        else AppTheme.colorScheme.primary.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            } else {
                // Counts characters of the trimmed plain text, so markdown syntax and surrounding
                // whitespace are not included.
                Text(
                    text = "${plainTextContent.length} chars",
                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
