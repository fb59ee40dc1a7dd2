/*
 * Shaped as a Koin definition function, so an instance can be registered where the definition
 * lambda would go.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.notes.detail.NoteViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Builds a [NoteViewModel] with all of its dependencies resolved from the Koin scope. */
class NoteViewModelFactory : (Scope, ParametersHolder) -> ViewModel {
    /**
     * SavedStateHandle is fetched with get() like every other dependency, so the scope must hold a
     * definition for it or construction throws.
     */
    override fun invoke(viewModel: Scope, parameters: ParametersHolder) =
        NoteViewModel(
            getNoteUseCase = viewModel.get(),
            deleteNoteUseCase = viewModel.get(),
            notesRepository = viewModel.get(),
            noteMapper = viewModel.get(),
            errorReporter = viewModel.get(),
            errorHandlingFactory = viewModel.get(),
            savedStateHandle = viewModel.get()
        )
}
