/*
 * Builds a MeetingNotesViewModel by resolving its four collaborators from the Koin scope passed in
 * and handing them to the constructor. As a function of Scope and ParametersHolder it fits where
 * Koin takes a definition, so each call of invoke runs these lookups again.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating MeetingNotesViewModel instances with injected dependencies.
 */
class MeetingNotesViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Everything is resolved before construction, so a missing definition makes Koin throw before
     * any ViewModel exists.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val getMeetingNotesUseCase = scope.get<GetMeetingNotesUseCase>()
        val deleteMeetingNoteUseCase = scope.get<DeleteMeetingNoteUseCase>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        return MeetingNotesViewModel(
            getMeetingNotesUseCase,
            deleteMeetingNoteUseCase,
            errorReporter,
            errorHandlingFactory,
        )
    }
}
