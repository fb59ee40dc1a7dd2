package com.almefen.flow.core.data.audio.di

import org.koin.core.annotation.Qualifier

/** The HttpClient shared by the Deepgram and Soniox speech-to-text APIs (with WebSockets). */
@Qualifier
annotation class SpeechToTextHttpClient

/** The HttpClient that talks to the OpenAI-style chat-completion host. */
@Qualifier
annotation class OpenAIHttpClient

/** The HttpClient that talks to the Groq chat-completion host. */
@Qualifier
annotation class GroqHttpClient

/** The Deepgram [com.almefen.flow.core.data.audio.network.api.SpeechToTextApi]. */
@Qualifier
annotation class DeepgramApi

/** The Soniox [com.almefen.flow.core.data.audio.network.api.SpeechToTextApi]. */
@Qualifier
annotation class SonioxApi
