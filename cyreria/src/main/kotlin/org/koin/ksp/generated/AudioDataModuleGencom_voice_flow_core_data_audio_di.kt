/*
 * Registers the audio data layer in Koin. It defines three qualified Ktor HttpClients, the HTTP
 * and Supabase API wrappers built on them, two speech-to-text APIs, and repositories that pair
 * those APIs with database DAOs. Every definition calls a method of one AudioDataModule instance,
 * and dependencies resolve by type. Where several definitions share a type, a StringQualifier
 * picks the right one. Only the clients, the two speech APIs, the configs and
 * TranscriptionSessionsRepository are singletons; everything else is built again on each lookup.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.audio.di.AudioDataModule
import com.almefen.flow.core.data.audio.network.api.GroqConfig
import com.almefen.flow.core.data.audio.network.api.GroqTextApi
import com.almefen.flow.core.data.audio.network.api.OpenAIConfig
import com.almefen.flow.core.data.audio.network.api.PromptTemplatesApi
import com.almefen.flow.core.data.audio.network.api.SpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi
import com.almefen.flow.core.data.audio.network.api.TranscriptionStatsApi
import com.almefen.flow.core.data.audio.network.api.WordUsageApi
import com.almefen.flow.core.data.audio.platform.AudioPlayer
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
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
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP). Each read builds a
 * new Module with its own AudioDataModule instance.
 */
public val com_almefen_flow_core_data_audio_di_AudioDataModule: Module get() = module {
  // Every definition in this Module calls methods on this one instance.
  val moduleInstance = AudioDataModule()
  // Qualifiers match by exact string, so each lookup below must use the same value as its
  // definition.
  val speechToTextHttpClient = StringQualifier("com.almefen.flow.core.data.audio.di.SpeechToTextHttpClient")
  val openAIHttpClient = StringQualifier("com.almefen.flow.core.data.audio.di.OpenAIHttpClient")
  val groqHttpClient = StringQualifier("com.almefen.flow.core.data.audio.di.GroqHttpClient")
  val deepgramApi = StringQualifier("com.almefen.flow.core.data.audio.di.DeepgramApi")
  val sonioxApi = StringQualifier("com.almefen.flow.core.data.audio.di.SonioxApi")
  // The client built by deepgramHttpClient is registered under speechToTextHttpClient, and both
  // the Deepgram and the Soniox APIs below are given it.
  single<HttpClient>(speechToTextHttpClient) {
    moduleInstance.deepgramHttpClient(get<HttpClientEngine>(), get<Json>())
  }.bind(HttpClient::class)
  // Uses the OpenAIConfig singleton declared at the end of the module. Koin resolves get() when
  // the client is first created, so the order in which definitions appear does not matter.
  single<HttpClient>(openAIHttpClient) {
    moduleInstance.openAiHttpClient(get<HttpClientEngine>(), get<Json>(), get<OpenAIConfig>())
  }.bind(HttpClient::class)
  // Uses the GroqConfig singleton declared at the end of the module.
  single<HttpClient>(groqHttpClient) {
    moduleInstance.groqHttpClient(get<HttpClientEngine>(), get<Json>(), get<GroqConfig>())
  }.bind(HttpClient::class)
  // Each lookup builds a new GroqTextApi, but all of them share the single groqHttpClient.
  factory<GroqTextApi> { moduleInstance.groqTextApi(get<HttpClient>(groqHttpClient), get<GroqConfig>()) }.bind(GroqTextApi::class)
  // These three APIs and WordUsageApi below are factories on the SupabaseClient, which is resolved
  // from outside this module.
  factory<PromptTemplatesApi> { moduleInstance.promptsTemplatesApi(get<SupabaseClient>()) }.bind(PromptTemplatesApi::class)
  factory<TranscriptionSessionsApi> { moduleInstance.transcriptionSessionsApi(get<SupabaseClient>()) }.bind(TranscriptionSessionsApi::class)
  factory<TranscriptionStatsApi> { moduleInstance.transcriptionStatsApi(get<SupabaseClient>()) }.bind(TranscriptionStatsApi::class)
  // The two SpeechToTextApi singletons share one type and are told apart only by deepgramApi and
  // sonioxApi.
  single<SpeechToTextApi>(deepgramApi) {
    moduleInstance.deepgramApi(get<HttpClient>(speechToTextHttpClient), get<Json>())
  }.bind(SpeechToTextApi::class)
  single<SpeechToTextApi>(sonioxApi) {
    moduleInstance.sonioxApi(get<HttpClient>(speechToTextHttpClient), get<Json>())
  }.bind(SpeechToTextApi::class)
  // Each lookup builds a new repository on a new GroqTextApi.
  factory<AITextRepository> { moduleInstance.aiTextRepository(get<GroqTextApi>(), get<Json>()) }.bind(AITextRepository::class)
  // FileSystem and CoroutineContextProvider come from other modules.
  factory<AudioFilesRepository> {
    moduleInstance.audioFilesRepository(get<SupabaseClient>(), get<FileSystem>(), get<CoroutineContextProvider>())
  }.bind(AudioFilesRepository::class)
  factory<AudioPlayerRepository> { moduleInstance.audioPlayerRepository(get<AudioPlayer>()) }.bind(AudioPlayerRepository::class)
  factory<MicrophoneRepository> { moduleInstance.microphoneRepository(get<MicrophoneDetector>()) }.bind(MicrophoneRepository::class)
  // Also bound to Synchronizable, so a Synchronizable lookup also gets a newly built prompt
  // templates repository.
  factory<PromptTemplatesRepository> {
    moduleInstance.promptsTemplatesRepository(get<PromptTemplatesApi>(), get<PromptTemplateDao>())
  }.binds(arrayOf(PromptTemplatesRepository::class, Synchronizable::class))
  // The only repository in this module declared single, so every consumer shares one instance
  // along with its AuthEventHandler.
  single<TranscriptionSessionsRepository> {
    moduleInstance.transcriptionSessionsRepository(
      get<TranscriptionSessionsApi>(),
      get<TranscriptionSessionDao>(),
      get<AuthEventHandler>(),
      get<CoroutineContextProvider>(),
    )
  }.bind(TranscriptionSessionsRepository::class)
  factory<TranscriptionStatsRepository> {
    moduleInstance.transcriptionStatsRepository(get<TranscriptionStatsApi>(), get<TranscriptionStatsDao>())
  }.bind(TranscriptionStatsRepository::class)
  factory<SpeechToTextRepository> {
    // Both qualified APIs are passed, Deepgram first and then Soniox, in the order of the
    // speechToTextRepository parameters.
    moduleInstance.speechToTextRepository(get<SpeechToTextApi>(deepgramApi), get<SpeechToTextApi>(sonioxApi))
  }.bind(SpeechToTextRepository::class)
  factory<WordUsageApi> { moduleInstance.wordUsageApi(get<SupabaseClient>()) }.bind(WordUsageApi::class)
  // A new WordUsageApi and repository are built on each lookup.
  factory<WordUsageRepository> { moduleInstance.wordUsageRepository(get<WordUsageApi>(), get<UserUsageDao>()) }.bind(WordUsageRepository::class)
  // Both configs are singletons, so every client that needs one gets the same instance.
  single<OpenAIConfig> { moduleInstance.openAiConfig() }.bind(OpenAIConfig::class)
  single<GroqConfig> { moduleInstance.groqConfig() }.bind(GroqConfig::class)
}

/**
 * The receiver is not used: AudioDataModule().module returns a newly built Module with its own
 * AudioDataModule instance, not the receiver.
 */
public val AudioDataModule.module: Module get() = com_almefen_flow_core_data_audio_di_AudioDataModule
