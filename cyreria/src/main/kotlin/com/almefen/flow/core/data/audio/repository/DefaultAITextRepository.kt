/*
 * Sends a system and user prompt pair to a chat-completion API, asking for a JSON-object reply,
 * then decodes the first choice's text into a transcription DTO and maps it to a domain result
 * tagged with the prompt context's name. Every thrown error except cancellation is caught and
 * returned as a Failure with an app error.
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.GroqTextApi
import com.almefen.flow.core.data.audio.network.dto.ChatCompletionRequest
import com.almefen.flow.core.data.audio.network.dto.ChatMessage
import com.almefen.flow.core.data.audio.network.dto.EnhancedTranscriptionDto
import com.almefen.flow.core.data.audio.network.dto.ResponseFormat
import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.audio.entities.PromptBundle
import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString

public class DefaultAITextRepository(
    private val groqTextApi: GroqTextApi,
    private val json: Json
) : AITextRepository {
    override suspend fun enhanceText(prompts: PromptBundle): Result<EnhancedTranscription> {
        return try {
            // The system prompt goes before the user prompt, and the json_object response format
            // asks the model for JSON that the decoder below can parse.
            val request = ChatCompletionRequest(
                groqTextApi.model,
                listOf(
                    ChatMessage(role = "system", content = prompts.systemPrompt),
                    ChatMessage(role = "user", content = prompts.userPrompt)
                ),
                ResponseFormat("json_object")
            )
            val response = groqTextApi.createChatCompletion(request)
            // An empty choices list makes first() throw, which ends up as UnknownError.
            val content = response.choices.first().message.content
            // Content that is not valid JSON, or lacks the DTO's fields, throws here and is also
            // reported as UnknownError.
            val enhancedDto = json.decodeFromString<EnhancedTranscriptionDto>(content)
            Result.Success(
                EnhancedTranscription(
                    enhancedText = enhancedDto.enhancedText,
                    plainText = enhancedDto.plainText,
                    context = prompts.context.name
                )
            )
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation keeps working instead of turning
            // into a Failure.
            if (e is CancellationException) throw e
            val error: AppError = when (e) {
                is HttpRequestTimeoutException -> NetworkError.Timeout
                is ClientRequestException -> NetworkError.ServerError
                else -> UnknownError(e)
            }
            Result.Failure(error)
        }
    }
}
