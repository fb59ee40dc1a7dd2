package com.almefen.flow.ui.features.notes.editor

import androidx.compose.runtime.Composable
import com.almefen.flow.ui.features.notes.detail.NoteDetailScreen

/** The editor of one quick note (its route carries the note id): the note detail editor. */
@Composable
fun QuickNoteEditorScreen() {
    NoteDetailScreen()
}
