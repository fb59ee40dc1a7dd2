package com.almefen.flow.core.presentation.features.notes.list

/** The notes list under the name of the newer UI (quick notes tab); the same ViewModel and mapper. */
typealias QuickNotesViewModel = NotesViewModel
typealias QuickNotesMapper = NotesMapper
