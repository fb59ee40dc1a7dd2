/*
 * Assembles a MeetingRecorderViewModel from nine dependencies pulled out of the Koin scope: a
 * transcript coordinator and controller, four meeting use cases for limit checks, summary input,
 * summarizing and saving, an active input handler, and the error reporter and error handling
 * factory. The invoke method is the only member; it resolves each type by its class from the scope
 * the caller gives and passes the results straight to the constructor. Whether a lookup yields a
 * shared or a new instance depends on how that type is defined in the Koin modules.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.PrepareMeetingSummaryInputUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderViewModel
import com.almefen.flow.core.presentation.features.meeting.MeetingTranscriptController
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating MeetingRecorderViewModel instances with injected dependencies.
 */
class MeetingRecorderViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * All nine lookups run before construction, so one missing definition fails the whole
     * creation with Koin's exception instead of yielding a partly built ViewModel.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val transcriptCoordinator = scope.get<TranscriptCoordinator>()
        val meetingTranscriptController = scope.get<MeetingTranscriptController>()
        val checkMeetingRecordingLimitUseCase = scope.get<CheckMeetingRecordingLimitUseCase>()
        val prepareMeetingSummaryInputUseCase = scope.get<PrepareMeetingSummaryInputUseCase>()
        val summarizeMeetingUseCase = scope.get<SummarizeMeetingUseCase>()
        val saveMeetingNoteUseCase = scope.get<SaveMeetingNoteUseCase>()
        val activeInputHandler = scope.get<ActiveInputHandler>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        // Arguments go by position, so this order must follow the constructor's parameter order;
        // because all nine types differ, a swap fails to compile rather than mixing up
        // dependencies.
        return MeetingRecorderViewModel(
            transcriptCoordinator,
            meetingTranscriptController,
            checkMeetingRecordingLimitUseCase,
            prepareMeetingSummaryInputUseCase,
            summarizeMeetingUseCase,
            saveMeetingNoteUseCase,
            activeInputHandler,
            errorReporter,
            errorHandlingFactory,
        )
    }
}
