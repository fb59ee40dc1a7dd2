/*
 * Registers the audio data layer's Koin definitions and exposes them through an extension property
 * on AudioDataModule. One AudioDataModule instance supplies every object through its provider
 * methods, and Koin calls those methods only when a type is first resolved. Two HTTP clients are
 * singletons told apart by string qualifiers: an OpenAI client feeds the text API, and a Deepgram
 * client feeds the speech-to-text API. Most APIs and repositories are factories, so each lookup
 * builds a new object around those shared clients, the shared OpenAIConfig, and DAOs or a
 * SupabaseClient registered elsewhere.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.audio.di.AudioDataModule
import com.almefen.flow.core.data.audio.di.AudioPlatformModule
import com.almefen.flow.core.data.audio.network.api.AITextApi
import com.almefen.flow.core.data.audio.network.api.OpenAIConfig
import com.almefen.flow.core.data.audio.network.api.PromptTemplatesApi
import com.almefen.flow.core.data.audio.network.api.SpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi
import com.almefen.flow.core.data.audio.network.api.TranscriptionStatsApi
import com.almefen.flow.core.data.audio.network.api.WordUsageApi
import com.almefen.flow.core.data.audio.platform.AudioPlayer
import com.almefen.flow.core.data.audio.platform.MicrophoneDetector
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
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
 * Because this is a getter and not a stored value, every read builds a new Module and a new
 * AudioDataModule instance.
 */
public val com_almefen_flow_core_data_audio_di_AudioDataModule: Module get() = module {
  val moduleInstance = AudioDataModule()
  // Loading this module also loads the platform module's definitions.
  includes(AudioPlatformModule().module)
  // Each resolution creates a new AITextApi, but all of them share the single client registered
  // under the OpenAIHttpClient qualifier.
  factory<AITextApi>{
    moduleInstance.aiTextApi(get<HttpClient>(StringQualifier("com.almefen.flow.core.data.audio.di.OpenAIHttpClient")))
  }.bind(AITextApi::class)
  // OpenAIConfig comes from the single defined below, so this repository and the OpenAI client
  // read the same config object.
  factory<AITextRepository>{
    moduleInstance.aiTextRepository(
      get<AITextApi>(),
      get<OpenAIConfig>(),
      get<Json>(),
    )
  }.bind(AITextRepository::class)
  factory<AudioFilesRepository>{
    moduleInstance.audioFilesRepository(
      get<SupabaseClient>(),
      get<FileSystem>(),
      get<CoroutineContextProvider>(),
    )
  }.bind(AudioFilesRepository::class)
  factory<AudioPlayerRepository>{ moduleInstance.audioPlayerRepository(get<AudioPlayer>()) }.bind(AudioPlayerRepository::class)
  // The qualifier string must match the one used in the SpeechToTextApi definition exactly, or
  // that lookup will not find this client.
  single<HttpClient>(StringQualifier("com.almefen.flow.core.data.audio.di.DeepgramHttpClient")){
    moduleInstance.deepgramHttpClient(get<HttpClientEngine>(), get<Json>())
  }.bind(HttpClient::class)
  factory<MicrophoneRepository>{
    moduleInstance.microphoneRepository(get<MicrophoneDetector>())
  }.bind(MicrophoneRepository::class)
  // There is only one instance, and it is shared by the OpenAI HTTP client and every
  // AITextRepository.
  single<OpenAIConfig>{ moduleInstance.openAiConfig() }.bind(OpenAIConfig::class)
  // This client is separate from the Deepgram one because it is built with OpenAIConfig in
  // addition to the engine and Json.
  single<HttpClient>(StringQualifier("com.almefen.flow.core.data.audio.di.OpenAIHttpClient")){
    moduleInstance.openAiHttpClient(
      get<HttpClientEngine>(),
      get<Json>(),
      get<OpenAIConfig>(),
    )
  }.bind(HttpClient::class)
  factory<PromptTemplatesApi>{ moduleInstance.promptsTemplatesApi(get<SupabaseClient>()) }.bind(PromptTemplatesApi::class)
  // The Synchronizable binding lets this repository be looked up by that interface, and each
  // lookup returns a new instance.
  factory<PromptTemplatesRepository>{
    moduleInstance.promptsTemplatesRepository(
      get<PromptTemplatesApi>(),
      get<PromptTemplateDao>(),
    )
  }.binds(arrayOf(PromptTemplatesRepository::class, Synchronizable::class, PromptTemplatesRepository::class))
  // Unlike the other APIs, this one is a singleton, so every SpeechToTextRepository factory wraps
  // the same instance.
  single<SpeechToTextApi>{
    moduleInstance.speechToTextApi(
      get<HttpClient>(StringQualifier("com.almefen.flow.core.data.audio.di.DeepgramHttpClient")),
      get<Json>(),
    )
  }.bind(SpeechToTextApi::class)
  factory<SpeechToTextRepository>{ moduleInstance.speechToTextRepository(get<SpeechToTextApi>()) }.bind(SpeechToTextRepository::class)
  factory<TranscriptionSessionsApi>{
    moduleInstance.transcriptionSessionsApi(get<SupabaseClient>())
  }.bind(TranscriptionSessionsApi::class)
  factory<TranscriptionSessionsRepository>{
    moduleInstance.transcriptionSessionsRepository(get<TranscriptionSessionsApi>())
  }.bind(TranscriptionSessionsRepository::class)
  factory<TranscriptionStatsApi>{
    moduleInstance.transcriptionStatsApi(get<SupabaseClient>())
  }.bind(TranscriptionStatsApi::class)
  // Pairs the Supabase-backed stats API with the local TranscriptionStatsDao.
  factory<TranscriptionStatsRepository>{
    moduleInstance.transcriptionStatsRepository(
      get<TranscriptionStatsApi>(),
      get<TranscriptionStatsDao>(),
    )
  }.bind(TranscriptionStatsRepository::class)
  factory<WordUsageApi>{
    moduleInstance.wordUsageApi(get<SupabaseClient>())
  }.bind(WordUsageApi::class)
  // Combines the remote word-usage API with the local UserUsageDao.
  factory<WordUsageRepository>{
    moduleInstance.wordUsageRepository(get<WordUsageApi>(), get<UserUsageDao>())
  }.bind(WordUsageRepository::class)
}

/**
 * Lets callers write AudioDataModule().module, and each read goes through the getter above, which
 * builds a new Module.
 */
public val AudioDataModule.module: Module get() = com_almefen_flow_core_data_audio_di_AudioDataModule
