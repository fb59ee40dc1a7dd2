/*
 * Builds a MeetingNoteDetailViewModel for Koin: invoke resolves the notes repository, the delete
 * use case, the AI text repository, the two error collaborators and a SavedStateHandle from the
 * scope, then passes them to the constructor in its positional order. The ParametersHolder is
 * never read, so any values a caller passes when injecting are ignored.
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

/**
 * Definition for [MeetingNoteDetailViewModel].
 */
class MeetingNoteDetailViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Each scope.get call makes Koin throw if nothing in the scope can supply that type, so the
     * view model is never built with a dependency missing; the SavedStateHandle must therefore be
     * resolvable from this scope at creation time.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val meetingNotesRepository = scope.get<MeetingNotesRepository>()
        val deleteMeetingNoteUseCase = scope.get<DeleteMeetingNoteUseCase>()
        val aiTextRepository = scope.get<AITextRepository>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()
        val savedStateHandle = scope.get<SavedStateHandle>()

        return MeetingNoteDetailViewModel(
            meetingNotesRepository,
            deleteMeetingNoteUseCase,
            aiTextRepository,
            errorReporter,
            errorHandlingFactory,
            savedStateHandle
        )
    }
}
