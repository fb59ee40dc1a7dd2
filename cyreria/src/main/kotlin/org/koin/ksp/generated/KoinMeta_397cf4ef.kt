/*
 * Holds dependency-injection metadata for several data modules as annotations on top-level
 * properties. Each property carries exactly one @MetaDefinition. That annotation gives the
 * definition function in `value`, its module in `moduleTagId`, the parameters it needs in
 * `dependencies`, the types it provides in `binds` and, for two entries, a `qualifier`. Entries
 * link through type strings: a type named in one entry's dependencies is a type that another entry
 * binds. For example, json and httpClientEngine feed the two qualified HttpClient entries, which
 * feed AITextApi and SpeechToTextApi, which feed repositories. Nothing here is called, so there is
 * no call order or shared state.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Starts the audio data module's entries, which all share one moduleTagId. Each module in this
 * file has its own text before the colon, and the rest of the tag names the module. This entry
 * needs an engine and a Json instance and binds an HttpClient that is told apart from the other
 * HttpClient entry only by its qualifier.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.deepgramHttpClient",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("engine:io.ktor.client.engine.HttpClientEngine","json:kotlinx.serialization.json.Json"),
  binds = arrayOf("io.ktor.client.HttpClient"),
  qualifier = "com.almefen.flow.core.data.audio.di.DeepgramHttpClient",
)
/**
 * The getter only returns Unit, so reading the property does nothing; it exists to carry the
 * annotation above it. Its name is "_KSP_", then the bound type with the dots removed and each
 * segment capitalized, then "_Q_" and the qualifier flattened the same way. For example,
 * io.ktor.client.HttpClient qualified by com.almefen.flow.core.data.audio.di.DeepgramHttpClient
 * becomes this name.
 */
public val _KSP_IoKtorClientHttpClient_Q_ComCyreRiaCoreDataAudioDiDeepgramHttpClient: Unit get() = Unit

/**
 * This is the second HttpClient entry. It has the same engine and json needs, plus OpenAIConfig,
 * which the openAiConfig entry further down supplies without needing anything itself. Both entries
 * bind io.ktor.client.HttpClient, so the qualifier is the only field that separates them.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.openAiHttpClient",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("engine:io.ktor.client.engine.HttpClientEngine","json:kotlinx.serialization.json.Json","config:com.almefen.flow.core.data.audio.network.api.OpenAIConfig"),
  binds = arrayOf("io.ktor.client.HttpClient"),
  qualifier = "com.almefen.flow.core.data.audio.di.OpenAIHttpClient",
)
/**
 * The text after _Q_ in this name is the same suffix that the aiTextApi entry appends to
 * HttpClient in its dependency string. The two strings match character for character.
 */
public val _KSP_IoKtorClientHttpClient_Q_ComCyreRiaCoreDataAudioDiOpenAIHttpClient: Unit get() = Unit

/**
 * A dependency string is a parameter name, a colon, then the type. For a qualified need it adds
 * _Q_ and the flattened qualifier. Here httpClient asks for the OpenAIHttpClient-qualified client
 * from the entry above, not the DeepgramHttpClient one.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.aiTextApi",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("httpClient:io.ktor.client.HttpClient_Q_ComCyreRiaCoreDataAudioDiOpenAIHttpClient"),
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.AITextApi"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiAITextApi: Unit get() = Unit

/**
 * This entry and the two after it need only the SupabaseClient. That client comes from the
 * supabaseClient entry of the core data module, which lists no dependencies, so these APIs sit one
 * step from a root of the graph.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.promptsTemplatesApi",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.PromptTemplatesApi"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiPromptTemplatesApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.transcriptionSessionsApi",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiTranscriptionSessionsApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.transcriptionStatsApi",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.TranscriptionStatsApi"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiTranscriptionStatsApi: Unit get() = Unit

/**
 * speechToTextApi takes the DeepgramHttpClient-qualified client plus Json. The Json here, and in
 * both HttpClient entries, is the single unqualified binding from the json entry.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.speechToTextApi",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("httpClient:io.ktor.client.HttpClient_Q_ComCyreRiaCoreDataAudioDiDeepgramHttpClient","json:kotlinx.serialization.json.Json"),
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.SpeechToTextApi"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiSpeechToTextApi: Unit get() = Unit

/**
 * aiTextRepository needs OpenAIConfig directly as well as through AITextApi's qualified client.
 * Traced chain: openAiConfig, then openAiHttpClient, then aiTextApi, then this repository.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.aiTextRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("aiTextApi:com.almefen.flow.core.data.audio.network.api.AITextApi","openAIConfig:com.almefen.flow.core.data.audio.network.api.OpenAIConfig","json:kotlinx.serialization.json.Json"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.AITextRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryAITextRepository: Unit get() = Unit

/**
 * FileSystem comes from the fileSystem entry in the platform module, whose tag and property name
 * end in _Expect. SupabaseClient comes from the core data module, so this repository draws on
 * three sources.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.audioFilesRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient","fileSystem:com.almefen.flow.core.domain.utils.FileSystem","coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.AudioFilesRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryAudioFilesRepository: Unit get() = Unit

/**
 * This repository and microphoneRepository below each wrap a single platform object (AudioPlayer,
 * MicrophoneDetector) from the _Expect platform module rather than a network API.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.audioPlayerRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("audioPlayer:com.almefen.flow.core.data.audio.platform.AudioPlayer"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.AudioPlayerRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryAudioPlayerRepository: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.microphoneRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("microphoneDetector:com.almefen.flow.core.data.audio.platform.MicrophoneDetector"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.MicrophoneRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryMicrophoneRepository: Unit get() = Unit

/**
 * binds names both PromptTemplatesRepository and Synchronizable, so this one definition covers
 * requests for either type. It joins the Supabase-backed PromptTemplatesApi with PromptTemplateDao
 * from the database module.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.promptsTemplatesRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("promptTemplatesApi:com.almefen.flow.core.data.audio.network.api.PromptTemplatesApi","promptTemplatesDao:com.almefen.flow.core.data.database.dao.PromptTemplateDao"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository","com.almefen.flow.core.domain.sync.Synchronizable","com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryPromptTemplatesRepository: Unit get() = Unit

/**
 * The sessions repository needs only its API and no DAO, unlike the stats and prompt-template
 * repositories around it.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.transcriptionSessionsRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("transcriptionSessionsApi:com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryTranscriptionSessionsRepository: Unit get() = Unit

/**
 * This pairs the stats API with TranscriptionStatsDao. Every DAO entry in the database module
 * takes only AppDatabase, so this repository reaches the database through the DAO.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.transcriptionStatsRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("transcriptionStatsApi:com.almefen.flow.core.data.audio.network.api.TranscriptionStatsApi","transcriptionStatsDao:com.almefen.flow.core.data.database.dao.TranscriptionStatsDao"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryTranscriptionStatsRepository: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.speechToTextRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("speechToTextApi:com.almefen.flow.core.data.audio.network.api.SpeechToTextApi"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositorySpeechToTextRepository: Unit get() = Unit

/**
 * wordUsageApi and wordUsageRepository repeat the API-then-repository pattern, with UserUsageDao
 * as the local half.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.wordUsageApi",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.WordUsageApi"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiWordUsageApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.wordUsageRepository",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  dependencies = arrayOf("wordUsageApi:com.almefen.flow.core.data.audio.network.api.WordUsageApi","userUsageDao:com.almefen.flow.core.data.database.dao.UserUsageDao"),
  binds = arrayOf("com.almefen.flow.core.domain.audio.repository.WordUsageRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAudioRepositoryWordUsageRepository: Unit get() = Unit

/**
 * This entry has no dependencies field, which makes OpenAIConfig a root. Two entries use it:
 * openAiHttpClient and aiTextRepository.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.openAiConfig",
  moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule",
  binds = arrayOf("com.almefen.flow.core.data.audio.network.api.OpenAIConfig"),
)
public val _KSP_ComCyreRiaCoreDataAudioNetworkApiOpenAIConfig: Unit get() = Unit

/**
 * Platform module entries end in _Expect both in the tag and in each property name.
 * microphoneDetector, audioRecorder and audioFileWriter list no dependencies, while fileSystem and
 * audioPlayer each need the SupabaseClient.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.microphoneDetector",
  moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect",
  binds = arrayOf("com.almefen.flow.core.data.audio.platform.MicrophoneDetector"),
)
public val _KSP_ComCyreRiaCoreDataAudioPlatformMicrophoneDetector_Expect: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.audioRecorder",
  moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect",
  binds = arrayOf("com.almefen.flow.core.domain.audio.service.AudioRecorder"),
)
public val _KSP_ComCyreRiaCoreDomainAudioServiceAudioRecorder_Expect: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.fileSystem",
  moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.domain.utils.FileSystem"),
)
public val _KSP_ComCyreRiaCoreDomainUtilsFileSystem_Expect: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.audioPlayer",
  moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.audio.platform.AudioPlayer"),
)
public val _KSP_ComCyreRiaCoreDataAudioPlatformAudioPlayer_Expect: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.audio.di.audioFileWriter",
  moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect",
  binds = arrayOf("com.almefen.flow.core.domain.audio.service.AudioFileWriter"),
)
public val _KSP_ComCyreRiaCoreDomainAudioServiceAudioFileWriter_Expect: Unit get() = Unit

/**
 * Auth module entries call their SupabaseClient parameter "supabase" rather than "supabaseClient".
 * The text before the colon is only the parameter name; the type after it is what ties the entry
 * to a binding.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.auth.di.userApi",
  moduleTagId = "uxtnjh:ComCyreRiaCoreDataAuthDiAuthDataModule",
  dependencies = arrayOf("supabase:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.auth.network.api.UserApi"),
)
public val _KSP_ComCyreRiaCoreDataAuthNetworkApiUserApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.auth.di.authEventHandler",
  moduleTagId = "uxtnjh:ComCyreRiaCoreDataAuthDiAuthDataModule",
  dependencies = arrayOf("supabase:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.domain.auth.events.AuthEventHandler"),
)
public val _KSP_ComCyreRiaCoreDomainAuthEventsAuthEventHandler: Unit get() = Unit

/**
 * authRepository takes AppDatabase itself rather than a DAO. userRepository below goes through
 * UserDao instead.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.auth.di.authRepository",
  moduleTagId = "uxtnjh:ComCyreRiaCoreDataAuthDiAuthDataModule",
  dependencies = arrayOf("supabase:io.github.jan.supabase.SupabaseClient","database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.domain.auth.repositories.AuthRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAuthRepositoriesAuthRepository: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.auth.di.userRepository",
  moduleTagId = "uxtnjh:ComCyreRiaCoreDataAuthDiAuthDataModule",
  dependencies = arrayOf("userApi:com.almefen.flow.core.data.auth.network.api.UserApi","userDao:com.almefen.flow.core.data.database.dao.UserDao"),
  binds = arrayOf("com.almefen.flow.core.domain.auth.repositories.UserRepository"),
)
public val _KSP_ComCyreRiaCoreDomainAuthRepositoriesUserRepository: Unit get() = Unit

/**
 * The config repository takes LocalConfigDao from the database module and PlatformProvider, one of
 * the core data module's roots.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.config.di.configRepository",
  moduleTagId = "tg5ean:ComCyreRiaCoreDataConfigDiConfigDataModule",
  dependencies = arrayOf("localConfigDao:com.almefen.flow.core.data.database.dao.LocalConfigDao","platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"),
  binds = arrayOf("com.almefen.flow.core.domain.config.repository.ConfigRepository"),
)
public val _KSP_ComCyreRiaCoreDomainConfigRepositoryConfigRepository: Unit get() = Unit

/**
 * The builder type string ends in _Expect and matches exactly what appDatabaseBuilder in the
 * platform module binds. Chain: appDatabaseBuilder, then appDatabase, then each DAO, then the
 * repositories.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.di.appDatabase",
  moduleTagId = "9hscwj:ComCyreRiaCoreDataDiDataModule",
  dependencies = arrayOf("builder:androidx.room.RoomDatabase.Builder_Expect"),
  binds = arrayOf("com.almefen.flow.core.data.database.AppDatabase"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseAppDatabase: Unit get() = Unit

/**
 * The core data module entries supabaseClient, httpClientEngine, deviceInfo, json and
 * platformProvider list no dependencies. SupabaseClient is named in 15 dependency strings, more
 * than any other type in this file.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.di.supabaseClient",
  moduleTagId = "9hscwj:ComCyreRiaCoreDataDiDataModule",
  binds = arrayOf("io.github.jan.supabase.SupabaseClient"),
)
public val _KSP_IoGithubJanSupabaseSupabaseClient: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.di.httpClientEngine",
  moduleTagId = "9hscwj:ComCyreRiaCoreDataDiDataModule",
  binds = arrayOf("io.ktor.client.engine.HttpClientEngine"),
)
public val _KSP_IoKtorClientEngineHttpClientEngine: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.di.deviceInfo",
  moduleTagId = "9hscwj:ComCyreRiaCoreDataDiDataModule",
  binds = arrayOf("com.almefen.flow.core.domain.values.DeviceInfo"),
)
public val _KSP_ComCyreRiaCoreDomainValuesDeviceInfo: Unit get() = Unit

/**
 * Json is needed by five entries: both HttpClients, speechToTextApi, aiTextRepository and
 * subscriptionApi.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.di.json",
  moduleTagId = "9hscwj:ComCyreRiaCoreDataDiDataModule",
  binds = arrayOf("kotlinx.serialization.json.Json"),
)
public val _KSP_KotlinxSerializationJsonJson: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.di.platformProvider",
  moduleTagId = "9hscwj:ComCyreRiaCoreDataDiDataModule",
  binds = arrayOf("com.almefen.flow.core.domain.platform.PlatformProvider"),
)
public val _KSP_ComCyreRiaCoreDomainPlatformPlatformProvider: Unit get() = Unit

/**
 * Each of the six DAO entries in this module takes only AppDatabase, under the parameter name
 * "database".
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.database.di.promptTemplateDao",
  moduleTagId = "pt2wjb:ComCyreRiaCoreDataDatabaseDiDatabaseModule",
  dependencies = arrayOf("database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.data.database.dao.PromptTemplateDao"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseDaoPromptTemplateDao: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.database.di.languageDao",
  moduleTagId = "pt2wjb:ComCyreRiaCoreDataDatabaseDiDatabaseModule",
  dependencies = arrayOf("database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.data.database.dao.LanguageDao"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseDaoLanguageDao: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.database.di.userDao",
  moduleTagId = "pt2wjb:ComCyreRiaCoreDataDatabaseDiDatabaseModule",
  dependencies = arrayOf("database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.data.database.dao.UserDao"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseDaoUserDao: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.database.di.localConfigDao",
  moduleTagId = "pt2wjb:ComCyreRiaCoreDataDatabaseDiDatabaseModule",
  dependencies = arrayOf("database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.data.database.dao.LocalConfigDao"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseDaoLocalConfigDao: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.database.di.transcriptionStatsDao",
  moduleTagId = "pt2wjb:ComCyreRiaCoreDataDatabaseDiDatabaseModule",
  dependencies = arrayOf("database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.data.database.dao.TranscriptionStatsDao"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseDaoTranscriptionStatsDao: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.database.di.userUsageDao",
  moduleTagId = "pt2wjb:ComCyreRiaCoreDataDatabaseDiDatabaseModule",
  dependencies = arrayOf("database:com.almefen.flow.core.data.database.AppDatabase"),
  binds = arrayOf("com.almefen.flow.core.data.database.dao.UserUsageDao"),
)
public val _KSP_ComCyreRiaCoreDataDatabaseDaoUserUsageDao: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.language.di.languageApi",
  moduleTagId = "ejekp9:ComCyreRiaCoreDataLanguageDiLanguageDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.language.network.LanguageApi"),
)
public val _KSP_ComCyreRiaCoreDataLanguageNetworkLanguageApi: Unit get() = Unit

/**
 * Besides its own interface, languageRepository binds Synchronizable. It and
 * promptsTemplatesRepository are the two entries in this file that bind that type.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.language.di.languageRepository",
  moduleTagId = "ejekp9:ComCyreRiaCoreDataLanguageDiLanguageDataModule",
  dependencies = arrayOf("languageApi:com.almefen.flow.core.data.language.network.LanguageApi","languageDao:com.almefen.flow.core.data.database.dao.LanguageDao"),
  binds = arrayOf("com.almefen.flow.core.domain.language.repository.LanguageRepository","com.almefen.flow.core.domain.sync.Synchronizable","com.almefen.flow.core.domain.language.repository.LanguageRepository"),
)
public val _KSP_ComCyreRiaCoreDomainLanguageRepositoryLanguageRepository: Unit get() = Unit

/**
 * The notes module has one API on SupabaseClient and a repository that needs only that API, with
 * no DAO.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.notes.di.notesApi",
  moduleTagId = "5cxpgn:ComCyreRiaCoreDataNotesDiNotesDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.notes.network.api.NotesApi"),
)
public val _KSP_ComCyreRiaCoreDataNotesNetworkApiNotesApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.notes.di.notesRepository",
  moduleTagId = "5cxpgn:ComCyreRiaCoreDataNotesDiNotesDataModule",
  dependencies = arrayOf("notesApi:com.almefen.flow.core.data.notes.network.api.NotesApi"),
  binds = arrayOf("com.almefen.flow.core.domain.notes.repositories.NotesRepository"),
)
public val _KSP_ComCyreRiaCoreDomainNotesRepositoriesNotesRepository: Unit get() = Unit

/**
 * The bound type string ends in _Expect, and the only need is the Koin Scope itself, named as
 * org.koin.core.scope.Scope.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.di.appDatabaseBuilder",
  moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Expect",
  dependencies = arrayOf("scope:org.koin.core.scope.Scope"),
  binds = arrayOf("androidx.room.RoomDatabase.Builder_Expect"),
)
public val _KSP_AndroidxRoomRoomDatabaseBuilder_Expect: Unit get() = Unit

/**
 * updateInstaller needs only a CoroutineContextProvider. updateRepository below adds
 * SupabaseClient and PlatformProvider to that.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.di.updateInstaller",
  moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Expect",
  dependencies = arrayOf("coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"),
  binds = arrayOf("com.almefen.flow.core.domain.update.UpdateInstaller"),
)
public val _KSP_ComCyreRiaCoreDomainUpdateUpdateInstaller_Expect: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.di.updateRepository",
  moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Expect",
  dependencies = arrayOf("supabase:io.github.jan.supabase.SupabaseClient","coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider","platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"),
  binds = arrayOf("com.almefen.flow.core.domain.update.UpdateRepository"),
)
public val _KSP_ComCyreRiaCoreDomainUpdateUpdateRepository_Expect: Unit get() = Unit

/**
 * The referral module has the same shape as the notes module: a SupabaseClient-backed API and a
 * repository that depends only on it.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.referral.di.referralApi",
  moduleTagId = "22w4dl:ComCyreRiaCoreDataReferralDiReferralDataModule",
  dependencies = arrayOf("supabase:io.github.jan.supabase.SupabaseClient"),
  binds = arrayOf("com.almefen.flow.core.data.referral.network.api.ReferralApi"),
)
public val _KSP_ComCyreRiaCoreDataReferralNetworkApiReferralApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.referral.di.referralRepository",
  moduleTagId = "22w4dl:ComCyreRiaCoreDataReferralDiReferralDataModule",
  dependencies = arrayOf("referralApi:com.almefen.flow.core.data.referral.network.api.ReferralApi"),
  binds = arrayOf("com.almefen.flow.core.domain.referral.repositories.ReferralRepository"),
)
public val _KSP_ComCyreRiaCoreDomainReferralRepositoriesReferralRepository: Unit get() = Unit

/**
 * subscriptionApi needs Json as well as SupabaseClient, unlike every other API entry built on
 * SupabaseClient alone.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.subscription.di.subscriptionApi",
  moduleTagId = "o3zrvb:ComCyreRiaCoreDataSubscriptionDiSubscriptionDataModule",
  dependencies = arrayOf("supabaseClient:io.github.jan.supabase.SupabaseClient","json:kotlinx.serialization.json.Json"),
  binds = arrayOf("com.almefen.flow.core.data.subscription.network.api.SubscriptionApi"),
)
public val _KSP_ComCyreRiaCoreDataSubscriptionNetworkApiSubscriptionApi: Unit get() = Unit

@MetaDefinition(
  value = "com.almefen.flow.core.data.subscription.di.subscriptionRepository",
  moduleTagId = "o3zrvb:ComCyreRiaCoreDataSubscriptionDiSubscriptionDataModule",
  dependencies = arrayOf("subscriptionApi:com.almefen.flow.core.data.subscription.network.api.SubscriptionApi"),
  binds = arrayOf("com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository"),
)
public val _KSP_ComCyreRiaCoreDomainSubscriptionRepositorySubscriptionRepository: Unit get() = Unit

/**
 * paymentCallbackService lists no dependencies, so it is the only root among the subscription
 * module entries.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.subscription.di.paymentCallbackService",
  moduleTagId = "o3zrvb:ComCyreRiaCoreDataSubscriptionDiSubscriptionDataModule",
  binds = arrayOf("com.almefen.flow.core.domain.subscription.PaymentCallbackService"),
)
public val _KSP_ComCyreRiaCoreDomainSubscriptionPaymentCallbackService: Unit get() = Unit
