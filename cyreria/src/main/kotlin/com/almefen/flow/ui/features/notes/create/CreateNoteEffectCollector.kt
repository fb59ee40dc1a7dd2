/*
 * Turns create-note effects into navigation. On a back effect it sets a "refreshNotes" flag on the
 * previous screen, sends a Reset event to the view model, and pops the back stack.
 */
package com.almefen.flow.ui.features.notes.create

import androidx.navigation.NavHostController
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteEffect
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteEvent
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles CreateNoteEffect side effects.
 */
class CreateNoteEffectCollector(
    private val mainNavController: NavHostController,
    private val viewModel: CreateNoteViewModel
) : FlowCollector<CreateNoteEffect> {
    override suspend fun emit(value: CreateNoteEffect) {
        when (value) {
            is CreateNoteEffect.NavigateBack -> {
                // The flag must be written before popping, while the earlier screen is still
                // previousBackStackEntry. With no previous entry, the write is skipped and the pop
                // still runs.
                mainNavController.previousBackStackEntry?.savedStateHandle?.set("refreshNotes", true)
                viewModel.onEvent(CreateNoteEvent.Reset)
                mainNavController.popBackStack()
            }
        }
    }
}
