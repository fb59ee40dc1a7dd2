package com.almefen.flow.core.data.audio.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of an OpenAI-style chat-completion request. */
@Serializable
data class ChatCompletionRequest(
    val model: String,
    val messages: List<ChatMessage>,
    @SerialName("response_format")
    val responseFormat: ResponseFormat? = null,
)

@Serializable
data class ChatMessage(
    val role: String,
    val content: String,
)

/** "json_object" asks the model for one JSON object as its answer. */
@Serializable
data class ResponseFormat(
    val type: String,
)

@Serializable
data class ChatCompletionResponse(
    val choices: List<ChatChoice>,
)

@Serializable
data class ChatChoice(
    val message: ChatMessage,
)

/** The JSON object the enhancement prompt asks the model to answer with. */
@Serializable
data class EnhancedTranscriptionDto(
    @SerialName("enhanced_text")
    val enhancedText: String,
    @SerialName("plain_text")
    val plainText: String,
)
