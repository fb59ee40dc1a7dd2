/*
 * Records how each injectable domain definition is wired for Koin, as one MetaDefinition
 * annotation per top-level Unit property. Each annotation gives the providing function (value),
 * the types it is registered under (binds), the module it belongs to (moduleTagId) and what it
 * needs to be built (dependencies). Nothing here runs: all the information sits in the annotation
 * arguments. Entries come in runs by module: analytics, audio, auth, config, the shared domain
 * module, language, notes, referral, settings and subscription. Dependencies point at types that
 * other entries bind, often across modules.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Entry format for the whole file. value is the fully qualified providing function, and binds
 * lists every type the instance is registered as. Entries of one module share one moduleTagId
 * string. Each dependency is written as name:fully.qualified.Type. Here the broker lists two
 * dependencies, a GetUserIdUseCase and a DeviceInfo; the first is bound by an auth entry further
 * down.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.analytics.di.analyticsBroker",
    binds = ["com.almefen.flow.core.domain.analytics.AnalyticsBroker"],
    moduleTagId = "b4rbg9:ComCyreRiaCoreDomainAnalyticsDiAnalyticsDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "deviceInfo:com.almefen.flow.core.domain.values.DeviceInfo"]
)
/**
 * The annotation carries all the data and this property exists only to hold it. Its getter returns
 * Unit and has no side effect. The name is _KSP_ followed by the bound type's flattened qualified
 * name, so com.almefen.flow.core.domain.analytics.AnalyticsBroker gives
 * _KSP_ComCyreRiaCoreDomainAnalyticsAnalyticsBroker.
 */
val _KSP_ComCyreRiaCoreDomainAnalyticsAnalyticsBroker: Unit get() = Unit
/**
 * No dependencies argument is given, so nothing is recorded as needed to build the dispatcher. The
 * broker above lists two. Both carry the same moduleTagId and so fall in the same module.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.analytics.di.analyticsEventDispatcher",
    binds = ["com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher"],
    moduleTagId = "b4rbg9:ComCyreRiaCoreDomainAnalyticsDiAnalyticsDomainModule"
)
val _KSP_ComCyreRiaCoreDomainAnalyticsAnalyticsEventDispatcher: Unit get() = Unit
/**
 * First entry of the audio run. Every entry from here through the word usage update carries this
 * identical moduleTagId string, which is what ties them to one module.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.canPlayAudioUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.CanPlayAudioUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["fileSystem:com.almefen.flow.core.domain.utils.FileSystem"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseCanPlayAudioUseCase: Unit get() = Unit
/**
 * The function name and the bound type differ: value ends in combineTranscriptionSegmentsUseCase,
 * while binds is CombineTranscriptionUseCase. The property below takes the bound type's name, so a
 * search by function name will not find it. StreamTranscriptionManager later asks for this type
 * under the name combineTranscriptionUseCase.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.combineTranscriptionSegmentsUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule"
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseCombineTranscriptionUseCase: Unit get() = Unit
/**
 * Context detection lists no dependencies. It ends the chain that starts at
 * EnhanceTranscriptionUseCase and runs through GeneratePromptUseCase.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.contextDetectionUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule"
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseContextDetectionUseCase: Unit get() = Unit
/**
 * Word counting lists GetTranscriptionSessionsUseCase and TranscriptionSessionsRepository. The
 * sessions use case itself needs that same repository, so building this entry reaches the
 * repository by two paths.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.countTranscribedWordsUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.CountTranscribedWordsUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getTranscriptionSessionsUseCase:com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseCountTranscribedWordsUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.deleteTranscriptionSessionUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.DeleteTranscriptionSessionUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseDeleteTranscriptionSessionUseCase: Unit get() = Unit
/**
 * Enhancing needs AITextRepository plus GeneratePromptUseCase. That use case in turn needs a
 * PromptTemplatesRepository and ContextDetectionUseCase, so the enhance entry sits two levels
 * above context detection.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.enhanceTranscriptionUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["aiTextRepository:com.almefen.flow.core.domain.audio.repository.AITextRepository", "generatePromptUseCase:com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseEnhanceTranscriptionUseCase: Unit get() = Unit
/**
 * The name left of the colon need not echo the type: promptsRepository is typed
 * PromptTemplatesRepository. In the same way, languagesRepository in the language entry is typed
 * LanguageRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.generatePromptUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["promptsRepository:com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository", "contextDetectionUseCase:com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGeneratePromptUseCase: Unit get() = Unit
/**
 * This entry pairs GetUserIdUseCase from the auth run with a repository from its own run. The user
 * id use case lists AuthRepository and UserRepository, so this entry reaches both of those too.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getAudioUrlUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetAudioUrlUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "audioFilesRepository:com.almefen.flow.core.domain.audio.repository.AudioFilesRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetAudioUrlUseCase: Unit get() = Unit
/**
 * The function value getAvailableMicrophoneUseCase is singular, while the bound type
 * GetAvailableMicrophonesUseCase is plural; the property name follows the plural bound type. Its
 * single dependency is named repository and typed MicrophoneRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getAvailableMicrophoneUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["repository:com.almefen.flow.core.domain.audio.repository.MicrophoneRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetAvailableMicrophonesUseCase: Unit get() = Unit
/**
 * Lists the same dependency pair as the word count and WPM entries: the sessions use case plus the
 * sessions repository that the use case already lists.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getFirstTranscriptionDateUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetFirstTranscriptionDateUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getTranscriptionSessionsUseCase:com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetFirstTranscriptionDateUseCase: Unit get() = Unit
/**
 * Reading the selected microphone needs MicrophoneRepository and ConfigRepository.
 * SelectMicrophoneUseCase below lists only ConfigRepository, so ConfigRepository is the one
 * dependency that the read and write sides share.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getSelectedMicrophoneUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["microphoneRepository:com.almefen.flow.core.domain.audio.repository.MicrophoneRepository", "configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetSelectedMicrophoneUseCase: Unit get() = Unit
/**
 * Stats reading names its TranscriptionStatsRepository transcriptionStatsRepository. The stats
 * sync and stats update entries below use the same type under the name statsRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getTranscriptionStatsUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetTranscriptionStatsUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "transcriptionStatsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetTranscriptionStatsUseCase: Unit get() = Unit
/**
 * GetTranscriptionSessionsUseCase is itself a dependency of the word count, first date and WPM
 * entries. Its own needs, the user id use case and the sessions repository, therefore apply to all
 * three.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getTranscriptionSessionsUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetTranscriptionSessionsUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getTranscriptionWpmUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetTranscriptionWpmUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getTranscriptionSessionsUseCase:com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetTranscriptionWpmUseCase: Unit get() = Unit
/**
 * The function processAudioUseCase is bound as FinalizeTranscriptionUseCase, and the property
 * takes the bound name. Its four dependencies are all use cases of this run: upload, save session,
 * update stats and update word usage. The last two each list a sync use case, so finalizing
 * reaches SyncTranscriptionStatsUseCase and SyncWordUsageUseCase through them.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.processAudioUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["uploadAudioFileUseCase:com.almefen.flow.core.domain.audio.usecase.UploadAudioFileUseCase", "saveTranscriptionSessionUseCase:com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase", "updateTranscriptionStatsUseCase:com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase", "updateWordUsageUseCase:com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseFinalizeTranscriptionUseCase: Unit get() = Unit
/**
 * Saving a session is one of the four steps FinalizeTranscriptionUseCase lists. It needs the user
 * id and the same TranscriptionSessionsRepository that the reading entries use.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.saveTranscriptionSessionUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseSaveTranscriptionSessionUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.selectMicrophoneUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.SelectMicrophoneUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseSelectMicrophoneUseCase: Unit get() = Unit
/**
 * One definition, bound as both Synchronizable and SyncTranscriptionStatsUseCase, is written twice
 * with identical arguments, once above each of the next two properties. The first property is
 * named from Synchronizable and the second from the use case type.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.syncTranscriptionStatsUseCase",
    binds = ["com.almefen.flow.core.domain.sync.Synchronizable", "com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "statsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository"]
)
val _KSP_ComCyreRiaCoreDomainSyncSynchronizable: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.syncTranscriptionStatsUseCase",
    binds = ["com.almefen.flow.core.domain.sync.Synchronizable", "com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "statsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseSyncTranscriptionStatsUseCase: Unit get() = Unit
/**
 * Also bound as Synchronizable. It gets a single property named after SyncWordUsageUseCase,
 * because a second _KSP_ComCyreRiaCoreDomainSyncSynchronizable would clash with the existing
 * one.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.syncWordUsageUseCase",
    binds = ["com.almefen.flow.core.domain.sync.Synchronizable", "com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "userUsageRepository:com.almefen.flow.core.domain.audio.repository.WordUsageRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseSyncWordUsageUseCase: Unit get() = Unit
/**
 * The function updateTranscriptionSessionUseCase is bound as UpdateTranscriptionStatsUseCase, and
 * the property takes the bound name. One of its three dependencies is
 * SyncTranscriptionStatsUseCase, the type registered by the duplicated entry just above.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.updateTranscriptionSessionUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "statsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository", "syncStatsUseCase:com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseUpdateTranscriptionStatsUseCase: Unit get() = Unit
/**
 * Upload is another of the finalize use case's four dependencies. It lists the same pair as the
 * audio URL entry: GetUserIdUseCase and AudioFilesRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.uploadAudioFileUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.UploadAudioFileUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "audioFilesRepository:com.almefen.flow.core.domain.audio.repository.AudioFilesRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseUploadAudioFileUseCase: Unit get() = Unit
/**
 * StreamTranscriptionManager below takes this session as its recordingSession dependency. The
 * recorder, file writer and sound player listed here are therefore reachable from the manager
 * through it.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.audioRecordingSession",
    binds = ["com.almefen.flow.core.domain.audio.service.AudioRecordingSession"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["recorder:com.almefen.flow.core.domain.audio.service.AudioRecorder", "fileWriter:com.almefen.flow.core.domain.audio.service.AudioFileWriter", "soundPlayer:com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer"]
)
val _KSP_ComCyreRiaCoreDomainAudioServiceAudioRecordingSession: Unit get() = Unit
/**
 * With six dependencies, this entry has the most of any here. They come from three runs: the
 * recording session, speech-to-text repository, combine use case and selected-microphone use case
 * from audio; GetUserConfigUseCase from config; and CoroutineContextProvider from the shared
 * domain module. GetUserConfigUseCase lists GetUserUseCase, so the manager also reaches the auth
 * run.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.streamTranscriptionManager",
    binds = ["com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["recordingSession:com.almefen.flow.core.domain.audio.service.AudioRecordingSession", "speechToTextRepository:com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository", "combineTranscriptionUseCase:com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase", "getSelectedMicrophoneUseCase:com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAudioManagerStreamTranscriptionManager: Unit get() = Unit
/**
 * Player management pairs the user id with AudioPlayerRepository. The upload and audio URL entries
 * pair it with AudioFilesRepository instead.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.audioPlayerManager",
    binds = ["com.almefen.flow.core.domain.audio.manager.AudioPlayerManager"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "audioPlayerRepository:com.almefen.flow.core.domain.audio.repository.AudioPlayerRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioManagerAudioPlayerManager: Unit get() = Unit
/**
 * Reading word usage lists the same two dependencies as the update below, minus the sync use case.
 * Only the update path reaches SyncWordUsageUseCase.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.getWordUsageUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "wordUsageRepository:com.almefen.flow.core.domain.audio.repository.WordUsageRepository"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseGetWordUsageUseCase: Unit get() = Unit
/**
 * The update depends on SyncWordUsageUseCase, registered above under both Synchronizable and its
 * own type. It names its WordUsageRepository wordUsageRepository, while the sync entry calls the
 * same type userUsageRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.audio.di.updateWordUsageUseCase",
    binds = ["com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase"],
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "wordUsageRepository:com.almefen.flow.core.domain.audio.repository.WordUsageRepository", "syncWordUsageUseCase:com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAudioUsecaseUpdateWordUsageUseCase: Unit get() = Unit
/**
 * Start of the auth run of eighteen entries sharing one moduleTagId. Nine of them list only
 * AuthRepository. Clear history and save user list only UserRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.clearHistoryUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.ClearHistoryUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesClearHistoryUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.deleteAccountUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.DeleteAccountUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesDeleteAccountUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.getAuthStatusUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesGetAuthStatusUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.loginByUrlUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.LoginByUrlUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesLoginByUrlUseCase: Unit get() = Unit
/**
 * Provider login is one of three auth entries that need something besides the two repositories;
 * the others are logout and post-auth setup. Here that extra dependency is an
 * AuthProviderResolver, listed next to AuthRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.loginWithProviderUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.LoginWithProviderUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "authProviderResolver:com.almefen.flow.core.domain.auth.providers.AuthProviderResolver"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesLoginWithProviderUseCase: Unit get() = Unit
/**
 * Logout needs EventBus from the shared domain module, and EventBus in turn lists
 * CoroutineContextProvider. Post-auth setup below is the only other entry that lists EventBus.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.logoutUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.LogoutUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["eventBus:com.almefen.flow.core.domain.events.EventBus", "authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesLogoutUseCase: Unit get() = Unit
/**
 * The function ensureUserExistUseCase is bound as EnsureUserExistsUseCase, with an s, and the
 * property follows the bound type. PostAuthSetupUseCase asks for this type under the name
 * ensureUserExistsUseCase.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.ensureUserExistUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.EnsureUserExistsUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesEnsureUserExistsUseCase: Unit get() = Unit
/**
 * GetUserUseCase and GetUserIdUseCase list the same dependencies in the same order:
 * AuthRepository, then UserRepository. Config entries depend on GetUserUseCase, while the
 * analytics, audio, notes and referral entries depend on GetUserIdUseCase.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.getUserUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.GetUserUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesGetUserUseCase: Unit get() = Unit
/**
 * GetUserIdUseCase is listed by entries in the analytics, audio, notes and referral runs. A change
 * to what it needs here reaches every one of them.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.getUserIdUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesGetUserIdUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.saveUserUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.SaveUserUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesSaveUserUseCase: Unit get() = Unit
/**
 * Post-auth setup gathers four dependencies from three runs. EventBus and SyncUseCase come from
 * the shared domain module, EnsureUserExistsUseCase from auth, and
 * EnsureUserHasReferralCodeUseCase from referral. SyncUseCase lists the Synchronizable type, which
 * three definitions in this file bind, one of them SyncUserUseCase from this run.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.postAuthSetupUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["eventBus:com.almefen.flow.core.domain.events.EventBus", "ensureUserExistsUseCase:com.almefen.flow.core.domain.auth.usecases.EnsureUserExistsUseCase", "ensureUserHasReferralCodeUseCase:com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase", "syncUseCase:com.almefen.flow.core.domain.sync.SyncUseCase"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesPostAuthSetupUseCase: Unit get() = Unit
/**
 * SyncUserUseCase is the third definition bound as Synchronizable, after the stats sync and word
 * usage sync. Like word usage, it gets one property, named from its own use case type, since the
 * Synchronizable-named property already exists.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.syncUserUseCase",
    binds = ["com.almefen.flow.core.domain.sync.Synchronizable", "com.almefen.flow.core.domain.auth.usecases.SyncUserUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesSyncUserUseCase: Unit get() = Unit
/**
 * Email sign-up, email sign-in, OTP verify, OTP resend, the password reset request and the
 * password update each list only AuthRepository. All six reach the same single dependency.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.signUpWithEmailUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesSignUpWithEmailUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.signInWithEmailUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesSignInWithEmailUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.verifyOTPUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesVerifyOTPUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.resendOTPUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.ResendOTPUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesResendOTPUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.resetPasswordRequestUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.ResetPasswordRequestUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesResetPasswordRequestUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.auth.di.updatePasswordUseCase",
    binds = ["com.almefen.flow.core.domain.auth.usecases.UpdatePasswordUseCase"],
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"]
)
val _KSP_ComCyreRiaCoreDomainAuthUsecasesUpdatePasswordUseCase: Unit get() = Unit
/**
 * Start of the config run. Reading env config, reading local config and updating local config list
 * only ConfigRepository. The user config entries go through GetUserUseCase instead, so local and
 * user configuration have no dependency in common.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.config.di.getEnvConfigUseCase",
    binds = ["com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase"],
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainConfigUsecaseGetEnvConfigUseCase: Unit get() = Unit
/**
 * User config lists GetUserUseCase and LanguageRepository. The languages entry further down lists
 * the same LanguageRepository type under the name languagesRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.config.di.getUserConfigUseCase",
    binds = ["com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase"],
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    dependencies = ["getUserUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserUseCase", "languageRepository:com.almefen.flow.core.domain.language.repository.LanguageRepository"]
)
val _KSP_ComCyreRiaCoreDomainConfigUsecaseGetUserConfigUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.config.di.updateLocalConfigUseCase",
    binds = ["com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase"],
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainConfigUsecaseUpdateLocalConfigUseCase: Unit get() = Unit
/**
 * The update lists GetUserConfigUseCase, GetUserUseCase and UserRepository. GetUserConfigUseCase
 * itself lists GetUserUseCase, so the update reaches GetUserUseCase both directly and through it.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.config.di.updateUserConfigUseCase",
    binds = ["com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase"],
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    dependencies = ["getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase", "getUserUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserUseCase", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainConfigUsecaseUpdateUserConfigUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.config.di.saveUserConfigUseCase",
    binds = ["com.almefen.flow.core.domain.config.usecase.SaveUserConfigUseCase"],
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    dependencies = ["getUserUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserUseCase", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"]
)
val _KSP_ComCyreRiaCoreDomainConfigUsecaseSaveUserConfigUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.config.di.getLocalConfigUseCase",
    binds = ["com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase"],
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainConfigUsecaseGetLocalConfigUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.di.deeplinkHandler",
    binds = ["com.almefen.flow.core.domain.deeplinks.DeeplinkHandler", "com.almefen.flow.core.domain.deeplinks.DeeplinkHandler"],
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule"
)
val _KSP_ComCyreRiaCoreDomainDeeplinksDeeplinkHandler: Unit get() = Unit
/**
 * SyncUseCase lists AuthRepository and a dependency named synchronizers, typed Synchronizable.
 * Three definitions here bind that type: the transcription stats sync, the word usage sync and the
 * user sync.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.di.syncUseCase",
    binds = ["com.almefen.flow.core.domain.sync.SyncUseCase"],
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule",
    dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "synchronizers:com.almefen.flow.core.domain.sync.Synchronizable"]
)
val _KSP_ComCyreRiaCoreDomainSyncSyncUseCase: Unit get() = Unit
/**
 * CoroutineContextProvider lists no dependencies. It is needed by EventBus and by
 * StreamTranscriptionManager, so it sits at the end of both of those chains.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.di.coroutineContextProvider",
    binds = ["com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"],
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule"
)
val _KSP_ComCyreRiaCoreDomainCoroutinesCoroutineContextProvider: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.di.eventBus",
    binds = ["com.almefen.flow.core.domain.events.EventBus"],
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule",
    dependencies = ["coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"]
)
val _KSP_ComCyreRiaCoreDomainEventsEventBus: Unit get() = Unit
/**
 * Getting and saving the theme each need only ConfigRepository. The saving entry's function is
 * setThemeUseCase but its bound type is SaveThemeUseCase, and its property takes the bound name.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.di.getThemeUseCase",
    binds = ["com.almefen.flow.core.domain.theme.GetThemeUseCase"],
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainThemeGetThemeUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.di.setThemeUseCase",
    binds = ["com.almefen.flow.core.domain.theme.SaveThemeUseCase"],
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainThemeSaveThemeUseCase: Unit get() = Unit
/**
 * This is the only entry carrying the language run's moduleTagId.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.language.di.getLanguagesUseCase",
    binds = ["com.almefen.flow.core.domain.language.usecase.GetLanguagesUseCase"],
    moduleTagId = "y9qlal:ComCyreRiaCoreDomainLanguageDiLanguageDomainModule",
    dependencies = ["languagesRepository:com.almefen.flow.core.domain.language.repository.LanguageRepository"]
)
val _KSP_ComCyreRiaCoreDomainLanguageUsecaseGetLanguagesUseCase: Unit get() = Unit
/**
 * Start of the notes run. Only the list entry adds GetUserIdUseCase; delete, single-note fetch and
 * save go to NotesRepository alone.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.notes.di.deleteNoteUseCase",
    binds = ["com.almefen.flow.core.domain.notes.usecases.DeleteNoteUseCase"],
    moduleTagId = "xbfkyh:ComCyreRiaCoreDomainNotesDiNotesDomainModule",
    dependencies = ["notesRepository:com.almefen.flow.core.domain.notes.repositories.NotesRepository"]
)
val _KSP_ComCyreRiaCoreDomainNotesUsecasesDeleteNoteUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.notes.di.getNotesUseCase",
    binds = ["com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase"],
    moduleTagId = "xbfkyh:ComCyreRiaCoreDomainNotesDiNotesDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "notesRepository:com.almefen.flow.core.domain.notes.repositories.NotesRepository"]
)
val _KSP_ComCyreRiaCoreDomainNotesUsecasesGetNotesUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.notes.di.getNoteUseCase",
    binds = ["com.almefen.flow.core.domain.notes.usecases.GetNoteUseCase"],
    moduleTagId = "xbfkyh:ComCyreRiaCoreDomainNotesDiNotesDomainModule",
    dependencies = ["notesRepository:com.almefen.flow.core.domain.notes.repositories.NotesRepository"]
)
val _KSP_ComCyreRiaCoreDomainNotesUsecasesGetNoteUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.notes.di.saveNoteUseCase",
    binds = ["com.almefen.flow.core.domain.notes.usecases.SaveNoteUseCase"],
    moduleTagId = "xbfkyh:ComCyreRiaCoreDomainNotesDiNotesDomainModule",
    dependencies = ["notesRepository:com.almefen.flow.core.domain.notes.repositories.NotesRepository"]
)
val _KSP_ComCyreRiaCoreDomainNotesUsecasesSaveNoteUseCase: Unit get() = Unit
/**
 * Start of the referral run of seven entries. Five need only ReferralRepository; has-used adds
 * GetUserIdUseCase, and ensure-has-code adds both GetUserIdUseCase and AuthRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.getUserReferralCodeUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.GetUserReferralCodeUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesGetUserReferralCodeUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.validateReferralCodeUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.ValidateReferralCodeUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesValidateReferralCodeUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.applyReferralCodeUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.ApplyReferralCodeUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesApplyReferralCodeUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.getReferralHistoryUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.GetReferralHistoryUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesGetReferralHistoryUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.hasUsedReferralCodeUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesHasUsedReferralCodeUseCase: Unit get() = Unit
/**
 * PostAuthSetupUseCase lists this entry, which places referral code setup inside the post-auth
 * dependency chain. Its three dependencies are GetUserIdUseCase, AuthRepository and
 * ReferralRepository.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.ensureUserHasReferralCodeUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository", "referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesEnsureUserHasReferralCodeUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.referral.di.recordSkipReferralUseCase",
    binds = ["com.almefen.flow.core.domain.referral.usecases.RecordSkipReferralUseCase"],
    moduleTagId = "q0kkvd:ComCyreRiaCoreDomainReferralDiReferralDomainModule",
    dependencies = ["referralRepository:com.almefen.flow.core.domain.referral.repositories.ReferralRepository"]
)
val _KSP_ComCyreRiaCoreDomainReferralUsecasesRecordSkipReferralUseCase: Unit get() = Unit
/**
 * Start of the settings run. Saving hotkeys needs only ConfigRepository, and reading them adds a
 * PlatformProvider. Validation needs only a TriggerKeyProvider and no config.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.settings.di.saveTriggerHotkeysUseCase",
    binds = ["com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase"],
    moduleTagId = "fi08f1:ComCyreRiaCoreDomainSettingsDiSettingsDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"]
)
val _KSP_ComCyreRiaCoreDomainSettingsSaveTriggerHotkeysUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.settings.di.getTriggerHotkeysUseCase",
    binds = ["com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase"],
    moduleTagId = "fi08f1:ComCyreRiaCoreDomainSettingsDiSettingsDomainModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository", "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"]
)
val _KSP_ComCyreRiaCoreDomainSettingsGetTriggerHotkeysUseCase: Unit get() = Unit
@MetaDefinition(
    value = "com.almefen.flow.core.domain.settings.di.validateTriggerHotkeysUseCase",
    binds = ["com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase"],
    moduleTagId = "fi08f1:ComCyreRiaCoreDomainSettingsDiSettingsDomainModule",
    dependencies = ["triggerKeyProvider:com.almefen.flow.core.domain.settings.TriggerKeyProvider"]
)
val _KSP_ComCyreRiaCoreDomainSettingsValidateTriggerHotkeysUseCase: Unit get() = Unit
/**
 * Sole entry of the subscription run, with one dependency, PaymentCallbackService. Its property
 * name is built from the bound type ProcessPaymentUseCase, which here matches the function name
 * apart from the first letter's case.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.domain.subscription.di.processPaymentUseCase",
    binds = ["com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase"],
    moduleTagId = "e4fe7d:ComCyreRiaCoreDomainSubscriptionDiSubscriptionDomainModule",
    dependencies = ["callbackService:com.almefen.flow.core.domain.subscription.PaymentCallbackService"]
)
val _KSP_ComCyreRiaCoreDomainSubscriptionProcessPaymentUseCase: Unit get() = Unit
