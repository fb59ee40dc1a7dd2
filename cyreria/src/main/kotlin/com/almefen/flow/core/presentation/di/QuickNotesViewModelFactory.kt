/*
 * Creates a QuickNotesViewModel for Koin by fetching the notes use case, the audio player manager,
 * the list mapper and the two error-handling helpers from the given scope, then passing them to
 * the constructor in one step.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.manager.AudioPlayerManager
import com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.notes.list.QuickNotesMapper
import com.almefen.flow.core.presentation.features.notes.list.QuickNotesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating QuickNotesViewModel instances with injected dependencies.
 */
class QuickNotesViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val getNotesUseCase = scope.get<GetNotesUseCase>()
        val audioPlayerManager = scope.get<AudioPlayerManager>()
        val quickNotesMapper = scope.get<QuickNotesMapper>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        // The five arguments are positional and of distinct types, so reordering them here without
        // changing the constructor is caught by the compiler.
        return QuickNotesViewModel(
            getNotesUseCase,
            audioPlayerManager,
            quickNotesMapper,
            errorReporter,
            errorHandlingFactory,
        )
    }
}
