/*
 * Matches Koin's definition signature, so an instance can be registered where a definition lambda
 * is expected.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Builds a [CreateNoteViewModel] with all of its dependencies resolved from the Koin scope. */
class CreateNoteViewModelFactory : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Each get() infers its type from the constructor parameter, and throws if the scope holds no
     * matching definition.
     */
    override fun invoke(viewModel: Scope, parameters: ParametersHolder) =
        CreateNoteViewModel(
            audioTranscriptionManager = viewModel.get(),
            saveNoteUseCase = viewModel.get(),
            errorReporter = viewModel.get(),
            errorHandlingFactory = viewModel.get()
        )
}
