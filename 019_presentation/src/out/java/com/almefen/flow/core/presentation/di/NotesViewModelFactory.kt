package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.audio.manager.AudioPlayerManager
import com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.notes.list.NotesMapper
import com.almefen.flow.core.presentation.features.notes.list.NotesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for NotesViewModel.
 */
val NotesViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> = { scope, _ ->
    NotesViewModel(
        getNotesUseCase = scope.get<GetNotesUseCase>(),
        audioPlayerManager = scope.get<AudioPlayerManager>(),
        notesMapper = scope.get<NotesMapper>(),
        errorReporter = scope.get<ErrorReporter>(),
        errorHandlingFactory = scope.get<ErrorHandlingFactory>()
    )
}
