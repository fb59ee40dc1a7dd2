/*
 * Declares the Koin bindings for the audio data layer: three Ktor HTTP clients, the remote APIs
 * built on them or on the shared SupabaseClient, and the repositories that pair each API with a
 * DAO or platform service. Koin resolves the graph by type, so asking for a repository pulls in
 * its API, which pulls in the matching qualified HttpClient, which in turn needs the engine, Json
 * and config it is handed. Qualifier annotations keep apart bindings that share a type: three
 * HttpClient instances and two SpeechToTextApi instances. @Single bindings are built once per
 * container and shared by every consumer, while @Factory bindings give a new object on each
 * injection.
 */
package com.almefen.flow.core.data.audio.di

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.audio.network.api.DeepgramSpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.DefaultGroqTextApi
import com.almefen.flow.core.data.audio.network.api.DefaultWordUsageApi
import com.almefen.flow.core.data.audio.network.api.GroqConfig
import com.almefen.flow.core.data.audio.network.api.GroqTextApi
import com.almefen.flow.core.data.audio.network.api.OpenAIConfig
import com.almefen.flow.core.data.audio.network.api.PromptTemplatesApi
import com.almefen.flow.core.data.audio.network.api.SonioxSpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.SpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.SupabasePromptTemplatesApi
import com.almefen.flow.core.data.audio.network.api.SupabaseTranscriptionSessionsApi
import com.almefen.flow.core.data.audio.network.api.SupabaseTranscriptionStatsApi
import com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi
import com.almefen.flow.core.data.audio.network.api.TranscriptionStatsApi
import com.almefen.flow.core.data.audio.network.api.WordUsageApi
import com.almefen.flow.core.data.audio.platform.AudioPlayer
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
import com.almefen.flow.core.data.audio.repository.DefaultAITextRepository
import com.almefen.flow.core.data.audio.repository.DefaultAudioFilesRepository
import com.almefen.flow.core.data.audio.repository.DefaultAudioPlayerRepository
import com.almefen.flow.core.data.audio.repository.DefaultMicrophoneRepository
import com.almefen.flow.core.data.audio.repository.DefaultPromptTemplatesRepository
import com.almefen.flow.core.data.audio.repository.DefaultSpeechToTextRepository
import com.almefen.flow.core.data.audio.repository.DefaultTranscriptionSessionsRepository
import com.almefen.flow.core.data.audio.repository.DefaultTranscriptionStatsRepository
import com.almefen.flow.core.data.audio.repository.DefaultWordUsageRepository
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.database.dao.TranscriptionSessionDao
import com.almefen.flow.core.data.database.dao.TranscriptionStatsDao
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.audio.repository.AudioFilesRepository
import com.almefen.flow.core.domain.audio.repository.AudioPlayerRepository
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository
import com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.auth.events.AuthEventHandler
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.utils.FileSystem

import io.github.jan.supabase.SupabaseClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

/**
 * The class holds no state; the Koin annotation processor reads its annotated methods, so the
 * order of the methods does not decide the order in which instances are built.
 */
@Module
class AudioDataModule {

    /**
     * Shared by both speech-to-text APIs. Unlike the OpenAI and Groq clients it installs no
     * DefaultRequest, so each API that uses it must give a full URL and its own credentials on
     * every request.
     */
    @Single
    @SpeechToTextHttpClient
    fun deepgramHttpClient(engine: HttpClientEngine, json: Json) = HttpClient(engine) {
        install(Logging) {
            logger = Logger.DEFAULT
            // ALL writes request and response headers and bodies to the log; only the header
            // matched by the sanitizer below is masked.
            level = LogLevel.ALL
            // Keep the API key out of the logs
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
        install(ContentNegotiation) { json(json) }
        // This is the only one of the three clients with WebSockets installed, so it is the only
        // one here that can open socket sessions.
        install(WebSockets)
    }

    /**
     * Built once, so the key and base URL are read from the OpenAIConfig singleton a single time;
     * a changed config would need a new client.
     */
    @Single
    @OpenAIHttpClient
    fun openAiHttpClient(engine: HttpClientEngine, json: Json, config: OpenAIConfig) = HttpClient(engine) {
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.ALL
            // Keep the API key out of the logs
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
        // DefaultRequest merges these values into every request, so callers can pass a relative
        // path and leave out the auth header and content type.
        install(DefaultRequest) {
            header(HttpHeaders.Authorization, "Bearer ${config.apiKey}")
            contentType(ContentType.Application.Json)
            // Relative request paths are resolved against this base, so a path such as "/v1/x"
            // goes to the configured host.
            url(config.baseUrl)
        }
        install(ContentNegotiation) {
            json(json)
        }
    }

    /**
     * Same setup as the OpenAI client, but driven by GroqConfig, whose blank model and URL fields
     * fall back to defaults in groqConfig below.
     */
    @Single
    @GroqHttpClient
    fun groqHttpClient(engine: HttpClientEngine, json: Json, config: GroqConfig) = HttpClient(engine) {
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.ALL
            // Keep the API key out of the logs
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
        install(DefaultRequest) {
            header(HttpHeaders.Authorization, "Bearer ${config.apiKey}")
            contentType(ContentType.Application.Json)
            url(config.baseUrl)
        }
        install(ContentNegotiation) {
            json(json)
        }
    }

    /**
     * A new wrapper on each injection, but every wrapper gets the one Groq client, so they share
     * its connection pool and default headers.
     */
    @Factory
    fun groqTextApi(
        @GroqHttpClient httpClient: HttpClient,
        config: GroqConfig,
    ): GroqTextApi = DefaultGroqTextApi(
        httpClient = httpClient,
        config = config,
    )

    /**
     * The Supabase-backed APIs below are all factories over the same SupabaseClient instance and
     * get no HttpClient from this module.
     */
    @Factory
    fun promptsTemplatesApi(
        supabaseClient: SupabaseClient,
    ): PromptTemplatesApi = SupabasePromptTemplatesApi(
        supabaseClient = supabaseClient,
    )

    @Factory
    fun transcriptionSessionsApi(
        supabaseClient: SupabaseClient,
    ): TranscriptionSessionsApi = SupabaseTranscriptionSessionsApi(
        supabaseClient = supabaseClient,
    )

    @Factory
    fun transcriptionStatsApi(
        supabaseClient: SupabaseClient,
    ): TranscriptionStatsApi = SupabaseTranscriptionStatsApi(
        supabaseClient = supabaseClient,
    )

    @Single
    @DeepgramApi
    fun deepgramApi(
        @SpeechToTextHttpClient httpClient: HttpClient,
        json: Json,
    ): SpeechToTextApi = DeepgramSpeechToTextApi(
        httpClient = httpClient,
        json = json,
    )

    @Single
    @SonioxApi
    fun sonioxApi(
        @SpeechToTextHttpClient httpClient: HttpClient,
        json: Json,
    ): SpeechToTextApi = SonioxSpeechToTextApi(
        httpClient = httpClient,
        json = json,
    )

    /**
     * AI text requests go through GroqTextApi, so they use the Groq client and config, not the
     * OpenAI ones.
     */
    @Factory
    fun aiTextRepository(
        groqTextApi: GroqTextApi,
        json: Json,
    ): AITextRepository = DefaultAITextRepository(
        groqTextApi = groqTextApi,
        json = json,
    )

    @Factory
    fun audioFilesRepository(
        supabaseClient: SupabaseClient,
        fileSystem: FileSystem,
        coroutineContextProvider: CoroutineContextProvider,
    ): AudioFilesRepository = DefaultAudioFilesRepository(
        supabaseClient = supabaseClient,
        fileSystem = fileSystem,
        coroutineContextProvider = coroutineContextProvider,
    )

    @Factory
    fun audioPlayerRepository(
        audioPlayer: AudioPlayer,
    ): AudioPlayerRepository = DefaultAudioPlayerRepository(
        audioPlayer = audioPlayer,
    )

    @Factory
    fun microphoneRepository(
        microphoneDetector: MicrophoneDetector,
    ) : MicrophoneRepository = DefaultMicrophoneRepository(
        microphoneDetector = microphoneDetector,
    )

    /**
     * The binds list registers the result under both PromptTemplatesRepository and Synchronizable,
     * so code that looks up Synchronizable gets it too; DefaultPromptTemplatesRepository has to
     * implement both for the second binding to resolve. As a factory, each lookup yields a
     * separate instance.
     */
    @Factory(
        binds = [
            PromptTemplatesRepository::class,
            Synchronizable::class,
        ],
    )
    fun promptsTemplatesRepository(
        promptTemplatesApi: PromptTemplatesApi,
        promptTemplatesDao: PromptTemplateDao,
    ): PromptTemplatesRepository = DefaultPromptTemplatesRepository(
        promptTemplatesApi = promptTemplatesApi,
        promptTemplatesDao = promptTemplatesDao,
    )

    @Single
    fun transcriptionSessionsRepository(
        transcriptionSessionsApi: TranscriptionSessionsApi,
        transcriptionSessionDao: TranscriptionSessionDao,
        authEventHandler: AuthEventHandler,
        coroutineContextProvider: CoroutineContextProvider,
    ): TranscriptionSessionsRepository = DefaultTranscriptionSessionsRepository(
        transcriptionSessionsApi = transcriptionSessionsApi,
        transcriptionSessionDao = transcriptionSessionDao,
        authEventHandler = authEventHandler,
        coroutineContextProvider = coroutineContextProvider,
    )

    @Factory
    fun transcriptionStatsRepository(
        transcriptionStatsApi: TranscriptionStatsApi,
        transcriptionStatsDao: TranscriptionStatsDao,
    ): TranscriptionStatsRepository = DefaultTranscriptionStatsRepository(
        transcriptionStatsApi = transcriptionStatsApi,
        transcriptionStatsDao = transcriptionStatsDao,
    )

    /**
     * Receives both qualified speech APIs; which one serves a request is decided inside the
     * repository, not here.
     */
    @Factory
    fun speechToTextRepository(
        @DeepgramApi deepgramApi: SpeechToTextApi,
        @SonioxApi sonioxApi: SpeechToTextApi,
    ): SpeechToTextRepository = DefaultSpeechToTextRepository(
        deepgramApi = deepgramApi,
        sonioxApi = sonioxApi,
    )

    @Factory
    fun wordUsageApi(
        supabaseClient: SupabaseClient,
    ): WordUsageApi = DefaultWordUsageApi(
        supabaseClient = supabaseClient,
    )

    @Factory
    fun wordUsageRepository(
        wordUsageApi: WordUsageApi,
        userUsageDao: UserUsageDao,
    ): WordUsageRepository = DefaultWordUsageRepository(
        wordUsageApi = wordUsageApi,
        userUsageDao = userUsageDao,
    )

    /**
     * Values are passed through from the build fields as they are, with no fallback when one is
     * blank; the OpenAI client above reads only apiKey and baseUrl from this config.
     */
    @Single
    fun openAiConfig(): OpenAIConfig = OpenAIConfig(
        apiKey = BuildConfig.OPEN_AI_API_KEY,
        model = BuildConfig.OPEN_AI_MODEL,
        baseUrl = BuildConfig.OPEN_AI_URL
    )

    /**
     * Only model and URL get defaults; the API key is used as it is even when blank.
     */
    @Single
    fun groqConfig(): GroqConfig {
        val groqApiKey = BuildConfig.GROQ_API_KEY
        // ifBlank also treats whitespace-only values as missing, so a GROQ_MODEL of "  " becomes
        // the default model.
        val groqModel = BuildConfig.GROQ_MODEL.ifBlank { "llama-3.3-70b-versatile" }
        val groqUrl = BuildConfig.GROQ_URL.ifBlank { "https://api.groq.com" }

        return GroqConfig(
            apiKey = groqApiKey,
            model = groqModel,
            baseUrl = groqUrl,
        )
    }
}
