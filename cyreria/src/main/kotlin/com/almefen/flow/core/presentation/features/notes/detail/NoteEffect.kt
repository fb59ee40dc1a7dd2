/*
 * Two payload-free effects, Saved and Deleted, for the note detail screen.
 */
package com.almefen.flow.core.presentation.features.notes.detail

sealed interface NoteEffect {
    data object Saved : NoteEffect
    data object Deleted : NoteEffect
}
