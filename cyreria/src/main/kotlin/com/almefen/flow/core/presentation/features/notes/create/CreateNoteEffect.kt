/*
 * Declares the one-shot effects of the create-note screen; NavigateBack is the only one.
 */
package com.almefen.flow.core.presentation.features.notes.create

sealed class CreateNoteEffect {
    data object NavigateBack : CreateNoteEffect()
}
