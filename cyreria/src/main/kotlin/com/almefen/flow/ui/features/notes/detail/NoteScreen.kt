/*
 * Shows one note for reading and rich-text editing, as a centered dialog on desktop or a
 * full-screen column on mobile, chosen by isMobileDevice. NoteDetailScreen owns the NoteViewModel:
 * it reads the view model's state as Compose state, sends LoadInitialState once, and hands effects
 * to NoteEffectCollector along with the main nav controller. Each layout keeps its own
 * RichTextState, fills it from the note's markdown, and passes edits back only when Save is
 * pressed, as UpdateContent followed by SaveNote. User actions leave the layouts as NoteEvents
 * through onEvent, and dismissing either layout pops the main back stack.
 */
package com.almefen.flow.ui.features.notes.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.material3.OutlinedRichTextEditor
import com.mohamedrejeb.richeditor.ui.material3.RichTextEditorDefaults
import com.almefen.flow.core.presentation.features.notes.detail.NoteEffect
import com.almefen.flow.core.presentation.features.notes.detail.NoteEvent
import com.almefen.flow.core.presentation.features.notes.detail.NoteState
import com.almefen.flow.core.presentation.features.notes.detail.NoteViewModel
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.notes.common.RichTextToolbar
import com.almefen.flow.ui.foundation.components.MobileErrorView
import com.almefen.flow.ui.foundation.components.MobileLoadingView
import com.almefen.flow.ui.foundation.platform.isMobileDevice
import com.almefen.flow.ui.foundation.text.rememberFriendlyDate
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/**
 * Note detail screen.
 * Desktop: centered dialog.
 * Mobile: full-screen overlay with back navigation.
 */
@Composable
fun NoteDetailScreen(viewModel: NoteViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED by
    // default, so the screen recomposes only from state emitted while it is visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Read once here, so the effect collector and both dismiss callbacks use the same controller.
    val mainNavController = LocalMainNavController.current
    
    // Keyed on Unit, so the initial load is requested once when the screen enters composition and
    // not again on recomposition; the mobile retry button sends the same event again.
    LaunchedEffect(Unit) {
        viewModel.onEvent(NoteEvent.LoadInitialState)
    }
    
    // Handle effects (navigation)
    LaunchedEffect(Unit) {
        // Collects for as long as the screen stays composed. Saving or deleting returns to the list.
        viewModel.effect.collect(NoteEffectCollector(mainNavController))
    }
    
    // Checked again on each recomposition. Both branches get the same onEvent reference and the
    // same pop-back-stack action, so they differ in layout and in how loading and errors are
    // shown.
    if (isMobileDevice()) {
        MobileNoteDetailContent(
            state = state,
            onEvent = viewModel::onEvent,
            onBack = { mainNavController.popBackStack() }
        )
    } else {
        DesktopNoteDetailDialog(
            state = state,
            onEvent = viewModel::onEvent,
            onDismiss = { mainNavController.popBackStack() }
        )
    }
}

/**
 * A second entry point that renders exactly what NoteDetailScreen renders for the given view
 * model, so the layout is still chosen by isMobileDevice, not by which entry point is used.
 */
@Composable
fun NoteDetailDialogScreen(viewModel: NoteViewModel = koinViewModel()) {
    NoteDetailScreen(viewModel)
}

/**
 * Desktop version: centered dialog.
 */
@Composable
private fun DesktopNoteDetailDialog(
    state: NoteState,
    onEvent: (NoteEvent) -> Unit,
    onDismiss: () -> Unit
) {
    // RichTextState for WYSIWYG editing
    val richTextState = rememberRichTextState()
    // Falls back to the summary when content is empty or only whitespace. Content "  " with
    // summary "Intro" gives "Intro"; blank content with a null summary gives an empty string.
    val editorContent = state.content.ifBlank { state.summary ?: "" }

    // Sync content when note loads or changes
    LaunchedEffect(state.noteId, editorContent) {
        // Runs again whenever the note id or the chosen text changes, and replaces everything in
        // the editor, including unsaved edits. There is no loading or error check here, so it also
        // runs with whatever text the state holds while loading.
        richTextState.setMarkdown(editorContent)
    }

    // usePlatformDefaultWidth = false lets the fixed 680.dp width below take effect instead of the
    // platform's default dialog width. onDismissRequest pops the back stack, the same action as
    // the close button.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The background comes before the padding, so the rounded surface color extends under the
        // 24.dp inset. This dialog has no loading or error branch: the header, tags and editor are
        // always shown.
        Column(
            modifier = Modifier
                .width(680.dp)
                .background(AppTheme.colorScheme.surface, RoundedCornerShape(20.dp))
                .padding(24.dp)
        ) {
                    // Header: Title + Date + Delete + Save + Close
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1 gives the title block all the width the action buttons don't
                        // use, which keeps the buttons at the end of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            // A blank or whitespace-only title is shown as Untitled Note.
                            Text(
                                text = state.title.ifBlank { "Untitled Note" },
                                color = AppTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleLarge.copy(
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                                )
                            )
                            // The date line appears only when createdAt is non-null.
                            state.createdAt?.let { date ->
                                Text(
                                    text = rememberFriendlyDate(date),
                                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(top = 4.dp)
                                )
                            }
                        }

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Sends DeleteNote straight to onEvent from the header, next to Save.
                            IconButton(
                                onClick = { onEvent(NoteEvent.DeleteNote) },
                                modifier = Modifier.size(36.dp)
                            ) {
                                Text("🗑️", fontSize = 18.sp)
                            }
                            // The editor's text reaches the state only here. It is converted to
                            // markdown and sent as UpdateContent before SaveNote, so the content
                            // update is dispatched ahead of the save request. While isSaving is
                            // true, the button is disabled and reads Saving..., so repeated taps
                            // are ignored.
                            TextButton(
                                onClick = {
                                    onEvent(NoteEvent.UpdateContent(richTextState.toMarkdown()))
                                    onEvent(NoteEvent.SaveNote)
                                },
                                enabled = !state.isSaving
                            ) {
                                Text(
                                    if (state.isSaving) "Saving..." else "Save",
                                    color = AppTheme.colorScheme.primary
                                )
                            }
                            // Closes through the same onDismiss that the dialog uses for its own
                            // dismiss requests.
                            TextButton(onClick = onDismiss) {
                                Text("✕", color = AppTheme.colorScheme.onSurface, fontSize = 20.sp)
                            }
                        }
                    }

                    // Tags row
                    if (state.tags.isNotEmpty()) {
                        // The spacer is inside the check, so an empty tag list leaves no gap above
                        // the toolbar.
                        Spacer(Modifier.height(12.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Tags are laid out in list order in a single row, with no wrapping or
                            // scrolling.
                            state.tags.forEach { tag ->
                                Text(
                                    text = tag,
                                    color = AppTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.labelSmall,
                                    modifier = Modifier
                                        .background(
                                            AppTheme.colorScheme.primaryContainer.copy(alpha = 0.3f),
                                            RoundedCornerShape(12.dp)
                                        )
                                        .padding(horizontal = 10.dp, vertical = 4.dp)
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(12.dp))

                    // Formatting toolbar
                    RichTextToolbar(richTextState, Modifier, true)

                    Spacer(Modifier.height(8.dp))

                    // RichText editor
                    OutlinedRichTextEditor(
                        state = richTextState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .height(400.dp)
                            .verticalScroll(rememberScrollState()),
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = AppTheme.colorScheme.onSurface,
                            lineHeight = 24.sp
                        ),
                        shape = RoundedCornerShape(12.dp),
                        colors = RichTextEditorDefaults.outlinedRichTextEditorColors(
                            containerColor = AppTheme.colorScheme.background.copy(alpha = 0.5f),
                            focusedBorderColor = AppTheme.colorScheme.outline.copy(alpha = 0.2f),
                            unfocusedBorderColor = AppTheme.colorScheme.outline.copy(alpha = 0.12f)
                        )
                    )
        }
    }
}

/**
 * Mobile version: full-screen overlay.
 * RichText editor with formatting toolbar.
 */
@Composable
private fun MobileNoteDetailContent(
    state: NoteState,
    onEvent: (NoteEvent) -> Unit,
    onBack: () -> Unit
) {
    // RichTextState for WYSIWYG editing
    val richTextState = rememberRichTextState()
    // Same fallback as the desktop dialog: content, else summary, else an empty string.
    val editorContent = state.content.ifBlank { state.summary ?: "" }

    // Restarts only when noteId or editorContent changes; isLoading and error are not keys.
    LaunchedEffect(state.noteId, editorContent) {
        // While loading or showing an error, the editor is left untouched. Text is pushed only
        // when the effect next runs with a loaded, error-free state.
        if (!state.isLoading && state.error == null) {
            // setMarkdown replaces the whole editor content, so edits made before a key change are
            // lost.
            richTextState.setMarkdown(editorContent)
        }
    }

    // fillMaxSize gives the editor's weight(1f) a bounded height to fill below the header, date
    // and toolbar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // Header row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back arrow is a clickable Text. Clip comes before clickable so the press
            // feedback is rounded, and the padding after clickable lies inside the touch area.
            Text(
                text = "←",
                color = AppTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onBack() }
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            )

            // Weight 1 with maxLines = 1 keeps a long title on one line between the arrow and the
            // actions; a blank title is shown as Untitled Note.
            Text(
                text = state.title.ifBlank { "Untitled Note" },
                modifier = Modifier.weight(1f),
                color = AppTheme.colorScheme.onSurface,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                )
            )

            // Save and delete are offered only once the note has loaded without an error, so they
            // are hidden during loading and on the error view.
            if (!state.isLoading && state.error == null) {
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Same save sequence as the desktop dialog: UpdateContent with the editor's
                    // markdown, then SaveNote, with the button disabled while saving.
                    TextButton(
                        onClick = {
                            onEvent(NoteEvent.UpdateContent(richTextState.toMarkdown()))
                            onEvent(NoteEvent.SaveNote)
                        },
                        enabled = !state.isSaving
                    ) {
                        Text(if (state.isSaving) "Saving..." else "Save", color = AppTheme.colorScheme.primary)
                    }
                    IconButton(onClick = { onEvent(NoteEvent.DeleteNote) }) {
                        Text("🗑️", fontSize = 18.sp)
                    }
                }
            }
        }

        when {
            // Loading takes precedence over an error: if isLoading is true and error is also set,
            // the loading view is shown.
            state.isLoading -> {
                MobileLoadingView()
            }
            state.error != null -> {
                // Reached only when error is non-null. Retry sends LoadInitialState again, the
                // same event the screen sends on entry.
                MobileErrorView(
                    error = state.error!!,
                    onRetry = { onEvent(NoteEvent.LoadInitialState) }
                )
            }
            else -> {
                // Date
                state.createdAt?.let { date ->
                    Text(
                        text = rememberFriendlyDate(date),
                        color = AppTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp)
                    )
                }

                // Formatting toolbar
                RichTextToolbar(richTextState, Modifier, true)

                // The editor below draws its outline through the border modifier. Its own
                // container and border colors are transparent, so only the 1.dp outline at 12
                // percent alpha shows, with 8.dp of padding inside it.
                Spacer(Modifier.height(8.dp))

                // RichText editor
                OutlinedRichTextEditor(
                    state = richTextState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .border(1.dp, AppTheme.colorScheme.outline.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                        .padding(8.dp),
                    textStyle = MaterialTheme.typography.bodyMedium.copy(
                        color = AppTheme.colorScheme.onSurface,
                        lineHeight = 22.sp
                    ),
                    shape = RoundedCornerShape(12.dp),
                    colors = RichTextEditorDefaults.outlinedRichTextEditorColors(
                        containerColor = Color.Transparent,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent
                    )
                )
            }
        }
    }
}
