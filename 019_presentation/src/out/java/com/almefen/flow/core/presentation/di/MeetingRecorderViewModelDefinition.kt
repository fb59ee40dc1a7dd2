/*
 * Creates a MeetingRecorderViewModel for Koin. invoke looks up nine dependencies in the given
 * scope, among them an audio transcription manager, an active input handler and several meeting
 * use cases for summarizing, saving, listing, deleting and checking the recording limit. It then
 * hands them to the constructor in the order that constructor declares. Nothing is taken from the
 * ParametersHolder.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.GetMeetingNotesUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderViewModel
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition for [MeetingRecorderViewModel].
 */
class MeetingRecorderViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * All nine lookups run again on every invocation, so each call yields a new view model, while
     * whether the looked-up objects are shared between view models depends on how they are defined
     * in the scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val transcriptionManager = scope.get<AudioTranscriptionManager>()
        val summarizeMeetingUseCase = scope.get<SummarizeMeetingUseCase>()
        val saveMeetingNoteUseCase = scope.get<SaveMeetingNoteUseCase>()
        val getMeetingNotesUseCase = scope.get<GetMeetingNotesUseCase>()
        val deleteMeetingNoteUseCase = scope.get<DeleteMeetingNoteUseCase>()
        val checkMeetingRecordingLimitUseCase = scope.get<CheckMeetingRecordingLimitUseCase>()
        val activeInputHandler = scope.get<ActiveInputHandler>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        // Arguments are passed positionally, so adding or reordering a constructor parameter means
        // changing this list in the same order.
        return MeetingRecorderViewModel(
            transcriptionManager,
            summarizeMeetingUseCase,
            saveMeetingNoteUseCase,
            getMeetingNotesUseCase,
            deleteMeetingNoteUseCase,
            checkMeetingRecordingLimitUseCase,
            activeInputHandler,
            errorReporter,
            errorHandlingFactory
        )
    }
}
