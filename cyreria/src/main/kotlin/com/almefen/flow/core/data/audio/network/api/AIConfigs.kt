package com.almefen.flow.core.data.audio.network.api

/** Where the OpenAI-style chat-completion host is, its key and the model asked for. */
data class OpenAIConfig(
    val apiKey: String,
    val model: String,
    val baseUrl: String,
)

/** Where the Groq chat-completion host is, its key and the model asked for. */
data class GroqConfig(
    val apiKey: String,
    val model: String,
    val baseUrl: String,
)
