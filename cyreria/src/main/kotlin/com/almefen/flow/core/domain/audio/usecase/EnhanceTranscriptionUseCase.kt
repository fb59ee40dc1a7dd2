package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.personalization.usecase.LearnFromOutputUseCase
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Sends a transcription through the AI step with the prompt built for its context. The text it
 * gives back is learned from for the user's style profile (a failure there is not the caller's).
 */
class EnhanceTranscriptionUseCase(
    private val aiTextRepository: AITextRepository,
    private val generatePromptUseCase: GeneratePromptUseCase,
    private val learnFromOutputUseCase: LearnFromOutputUseCase,
) {
    operator fun invoke(sessionId: String, transcription: String): Flow<EnhanceTranscriptionEvent> = flow {
        emit(EnhanceTranscriptionEvent.Started(sessionId))
        val result = generatePromptUseCase(transcription).flatMap { prompts -> aiTextRepository.enhanceText(prompts) }
        val event = when (result) {
            is Result.Success -> result.data
                ?.let { EnhanceTranscriptionEvent.Completed(sessionId, it, transcription) }
                ?: EnhanceTranscriptionEvent.Failed(sessionId, AudioError.ProcessingError)
            is Result.Failure -> EnhanceTranscriptionEvent.Failed(sessionId, result.error)
        }
        if (event is EnhanceTranscriptionEvent.Completed) learnFromOutputUseCase(event.response.plainText)
        emit(event)
    }
}
