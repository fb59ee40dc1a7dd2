package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.audio.network.dto.ChatCompletionRequest
import com.almefen.flow.core.data.audio.network.dto.ChatCompletionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/** The chat-completion API of Groq; [model] is the one requests are made for. */
interface GroqTextApi : AITextApi {
    val model: String
}

/**
 * Posts to Groq's OpenAI-compatible endpoint under [GroqConfig.baseUrl]. The client adds the key
 * and the JSON content type.
 */
internal class DefaultGroqTextApi(
    private val httpClient: HttpClient,
    private val config: GroqConfig,
) : GroqTextApi {
    override val model: String get() = config.model

    override suspend fun createChatCompletion(request: ChatCompletionRequest): ChatCompletionResponse =
        httpClient.post("${config.baseUrl.trimEnd('/')}/openai/v1/chat/completions") {
            setBody(request)
        }.body()
}
