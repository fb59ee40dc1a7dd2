/*
 * Gives Koin a factory for MeetingNoteDetailViewModel that resolves the notes repository, delete
 * use case, AI text repository, error reporting pair and a SavedStateHandle from the scope passed
 * to invoke.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.meeting.detail.MeetingNoteDetailViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MeetingNoteDetailViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // SavedStateHandle comes from the same scope as the services, not from params, so the
        // scope in use must be able to supply one when this runs.
        return MeetingNoteDetailViewModel(
            meetingNotesRepository = scope.get<MeetingNotesRepository>(),
            deleteMeetingNoteUseCase = scope.get<DeleteMeetingNoteUseCase>(),
            aiTextRepository = scope.get<AITextRepository>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlerFactory = scope.get<ErrorHandlingFactory>(),
            savedStateHandle = scope.get<SavedStateHandle>()
        )
    }
}
