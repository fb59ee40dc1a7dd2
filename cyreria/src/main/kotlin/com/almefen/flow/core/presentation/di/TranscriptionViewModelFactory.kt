/*
 * Creates a TranscriptionViewModel for Koin from eight scope lookups. They cover paged history,
 * deletion, audio playback, the active input handler, transcription events, and error reporting
 * and handling.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.transcription.TranscriptionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TranscriptionViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): TranscriptionViewModel {
        // Arguments are named, so each lookup's type follows its constructor parameter rather than
        // its position here.
        return TranscriptionViewModel(
            getTranscriptionPagedUseCase = scope.get(),
            deleteTranscriptionUseCase = scope.get(),
            canPlayAudioUseCase = scope.get(),
            audioPlayerManager = scope.get(),
            activeInputHandler = scope.get(),
            errorReporter = scope.get(),
            errorHandlingFactory = scope.get(),
            transcriptionEvents = scope.get(),
        )
    }
}
