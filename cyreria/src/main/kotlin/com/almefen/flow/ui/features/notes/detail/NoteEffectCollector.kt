/*
 * Maps note detail effects to navigation. Saved and Deleted both set a "refreshNotes" flag on the
 * previous entry, then pop back to it.
 */
package com.almefen.flow.ui.features.notes.detail

import androidx.navigation.NavHostController
import com.almefen.flow.core.presentation.features.notes.detail.NoteEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles NoteEffect side effects.
 */
class NoteEffectCollector(
    private val mainNavController: NavHostController
) : FlowCollector<NoteEffect> {
    override suspend fun emit(value: NoteEffect) {
        when (value) {
            is NoteEffect.Saved, is NoteEffect.Deleted -> {
                // The flag is set before the pop, while that entry is still the previous one.
                mainNavController.previousBackStackEntry?.savedStateHandle?.set("refreshNotes", true)
                mainNavController.popBackStack()
            }
        }
    }
}
