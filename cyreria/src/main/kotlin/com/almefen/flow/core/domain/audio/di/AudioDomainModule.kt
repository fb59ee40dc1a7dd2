/*
 * Koin annotation module that wires the audio domain layer by building use cases, the recording
 * session, the streaming transcription manager and the audio player manager from repositories and
 * other use cases. Every provider is a @Factory, so Koin creates a new instance each time one is
 * resolved instead of sharing one. Dependencies chain through the functions here:
 * FinalizeTranscriptionUseCase needs the upload, save-session, update-stats and update-word-usage
 * use cases, and the two update use cases in turn need the sync use cases defined further down.
 * Koin resolves these transitively by return type, so where a function sits in the class makes no
 * difference. The two sync use cases are also bound as Synchronizable, so they can be looked up by
 * that type as well.
 */
package com.almefen.flow.core.domain.audio.di

import com.almefen.flow.core.domain.audio.manager.AudioPlayerManager
import com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.audio.repository.AudioFilesRepository
import com.almefen.flow.core.domain.audio.repository.AudioPlayerRepository
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository
import com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.audio.service.AudioFileWriter
import com.almefen.flow.core.domain.audio.service.AudioRecorder
import com.almefen.flow.core.domain.audio.service.AudioRecordingSession
import com.almefen.flow.core.domain.audio.usecase.CanPlayAudioUseCase
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase
import com.almefen.flow.core.domain.audio.usecase.CountTranscribedWordsUseCase
import com.almefen.flow.core.domain.audio.usecase.DeleteTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase
import com.almefen.flow.core.domain.audio.usecase.GetAudioUrlUseCase
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.audio.usecase.GetFirstTranscriptionDateUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionWpmUseCase
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.ObserveTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.ObserveWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.SelectMicrophoneUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UploadAudioFileUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetEnabledDictionaryTermsUseCase
import com.almefen.flow.core.domain.personalization.usecase.LearnFromOutputUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.utils.FileSystem
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class AudioDomainModule {
    /**
     * GetWordUsageUseCase is resolved here for direct callers and is also the only dependency of
     * CheckMonthlyQuotaUseCase below. Any change to its constructor therefore affects quota checks
     * too.
     */
    @Factory
    fun getWordUsageUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        wordUsageRepository: WordUsageRepository,
    ) = GetWordUsageUseCase(getUserIdUseCase, wordUsageRepository)

    @Factory
    fun observeWordUsageUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        wordUsageRepository: WordUsageRepository,
    ) = ObserveWordUsageUseCase(getUserIdUseCase, wordUsageRepository)

    @Factory
    fun observeTranscriptionStatsUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        transcriptionStatsRepository: TranscriptionStatsRepository,
    ) = ObserveTranscriptionStatsUseCase(getUserIdUseCase, transcriptionStatsRepository)

    /**
     * The quota check never touches WordUsageRepository directly. It reads usage only through
     * GetWordUsageUseCase, which brings its own user id lookup.
     */
    @Factory
    fun checkMonthlyQuotaUseCase(getWordUsageUseCase: GetWordUsageUseCase) =
        CheckMonthlyQuotaUseCase(getWordUsageUseCase)

    /**
     * SyncWordUsageUseCase comes from syncWordUsageUseCase at the end of the class. Because that
     * definition is also bound as Synchronizable, the same type serves both this use case and any
     * code collecting Synchronizable instances.
     */
    @Factory
    fun updateWordUsageUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        wordUsageRepository: WordUsageRepository,
        syncWordUsageUseCase: SyncWordUsageUseCase,
    ) = UpdateWordUsageUseCase(getUserIdUseCase, wordUsageRepository, syncWordUsageUseCase)

    /**
     * The function name differs from the type it returns. Koin keys the definition by the return
     * type, so injection sites ask for FinalizeTranscriptionUseCase. Named arguments keep each of
     * the four use cases matched to the right constructor parameter.
     */
    @Factory
    fun processAudioUseCase(
        uploadAudioFileUseCase: UploadAudioFileUseCase,
        saveTranscriptionSessionUseCase: SaveTranscriptionSessionUseCase,
        updateTranscriptionStatsUseCase: UpdateTranscriptionStatsUseCase,
        updateWordUsageUseCase: UpdateWordUsageUseCase,
    ) = FinalizeTranscriptionUseCase(
        uploadAudioFileUseCase = uploadAudioFileUseCase,
        saveTranscriptionSessionUseCase = saveTranscriptionSessionUseCase,
        updateTranscriptionStatsUseCase = updateTranscriptionStatsUseCase,
        updateWordUsageUseCase = updateWordUsageUseCase,
    )

    /**
     * Saving sessions, like most use cases in this module, resolves the user through
     * GetUserIdUseCase rather than taking an id as a constructor argument.
     */
    @Factory
    fun saveTranscriptionSessionUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        transcriptionSessionsRepository: TranscriptionSessionsRepository,
    ) = SaveTranscriptionSessionUseCase(
        getUserIdUseCase = getUserIdUseCase,
        transcriptionSessionsRepository = transcriptionSessionsRepository,
    )

    /**
     * Uploading and the URL lookup below share the AudioFilesRepository type. Each factory call
     * still resolves it separately, so whether both get the same repository instance depends on
     * how that repository is defined.
     */
    @Factory
    fun uploadAudioFileUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        audioFilesRepository: AudioFilesRepository,
    ) = UploadAudioFileUseCase(
        getUserIdUseCase = getUserIdUseCase,
        audioFilesRepository = audioFilesRepository,
    )

    @Factory
    fun getAudioUrlUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        audioFilesRepository: AudioFilesRepository,
    ) = GetAudioUrlUseCase(
        getUserIdUseCase = getUserIdUseCase,
        audioFilesRepository = audioFilesRepository,
    )

    /**
     * Prompt generation depends on ContextDetectionUseCase, which is built by
     * contextDetectionUseCase further down with no arguments.
     */
    @Factory
    fun generatePromptUseCase(
        promptsRepository: PromptTemplatesRepository,
        contextDetectionUseCase: ContextDetectionUseCase,
    ) = GeneratePromptUseCase(
        promptsRepository = promptsRepository,
        contextDetectionUseCase = contextDetectionUseCase,
    )

    @Factory
    fun getTranscriptionSessionsUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        transcriptionSessionsRepository: TranscriptionSessionsRepository,
    ) = GetTranscriptionSessionsUseCase(
        getUserIdUseCase = getUserIdUseCase,
        transcriptionSessionsRepository = transcriptionSessionsRepository,
    )

    @Factory
    fun getTranscriptionStatsUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        transcriptionStatsRepository: TranscriptionStatsRepository,
    ) = GetTranscriptionStatsUseCase(
        getUserIdUseCase = getUserIdUseCase,
        transcriptionStatsRepository = transcriptionStatsRepository,
    )

    /**
     * binds = [Synchronizable::class] also registers this definition under Synchronizable, so a
     * lookup of all Synchronizable definitions yields it alongside SyncWordUsageUseCase. Because
     * it is a factory, each lookup produces a fresh instance.
     */
    @Factory(binds = [Synchronizable::class])
    fun syncTranscriptionStatsUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        statsRepository: TranscriptionStatsRepository,
    ) = SyncTranscriptionStatsUseCase(
        getUserIdUseCase = getUserIdUseCase,
        statsRepository = statsRepository,
    )

    /**
     * The function is named for sessions but builds UpdateTranscriptionStatsUseCase. The named
     * arguments are listed in a different order from the parameters, which is harmless because
     * each is matched by name. syncStatsUseCase is resolved from the definition just above.
     */
    @Factory
    fun updateTranscriptionSessionUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        statsRepository: TranscriptionStatsRepository,
        syncStatsUseCase: SyncTranscriptionStatsUseCase,
    ) = UpdateTranscriptionStatsUseCase(
        getUserIdUseCase = getUserIdUseCase,
        syncTranscriptionStatsUseCase = syncStatsUseCase,
        statsRepository = statsRepository,
    )

    /**
     * Both this factory and the next need no dependencies, so each resolution simply constructs a
     * new object.
     */
    @Factory
    fun combineTranscriptionSegmentsUseCase() = CombineTranscriptionUseCase()

    @Factory
    fun contextDetectionUseCase() = ContextDetectionUseCase()

    /**
     * Enhancement pulls in three parts: the AI text repository, prompt generation (which itself
     * needs context detection), and LearnFromOutputUseCase from the personalization domain.
     */
    @Factory
    fun enhanceTranscriptionUseCase(
        aiTextRepository: AITextRepository,
        generatePromptUseCase: GeneratePromptUseCase,
        learnFromOutputUseCase: LearnFromOutputUseCase,
    ) = EnhanceTranscriptionUseCase(
        aiTextRepository = aiTextRepository,
        generatePromptUseCase = generatePromptUseCase,
        learnFromOutputUseCase = learnFromOutputUseCase,
    )

    /**
     * This use case and the WPM and word-count ones below take both
     * GetTranscriptionSessionsUseCase and TranscriptionSessionsRepository directly. Their
     * constructors must therefore keep accepting both.
     */
    @Factory
    fun getFirstTranscriptionDateUseCase(
        getTranscriptionSessionsUseCase: GetTranscriptionSessionsUseCase,
        transcriptionSessionsRepository: TranscriptionSessionsRepository,
    ) = GetFirstTranscriptionDateUseCase(
        getTranscriptionSessionsUseCase = getTranscriptionSessionsUseCase,
        transcriptionSessionsRepository = transcriptionSessionsRepository,
    )

    /**
     * The function name is singular while it builds GetAvailableMicrophonesUseCase. Only the
     * return type matters for resolution.
     */
    @Factory
    fun getAvailableMicrophoneUseCase(repository: MicrophoneRepository) =
        GetAvailableMicrophonesUseCase(
            repository = repository
        )

    @Factory
    fun selectMicrophoneUseCase(configRepository: ConfigRepository) = SelectMicrophoneUseCase(
        configRepository = configRepository
    )

    /**
     * Selecting and reading the selected microphone both depend on ConfigRepository. Reading also
     * combines it with MicrophoneRepository.
     */
    @Factory
    fun getSelectedMicrophoneUseCase(
        microphoneRepository: MicrophoneRepository,
        configRepository: ConfigRepository
    ) = GetSelectedMicrophoneUseCase(
        microphoneRepository = microphoneRepository,
        configRepository = configRepository
    )

    /**
     * Playback eligibility depends only on FileSystem; it has no repository or user id dependency.
     */
    @Factory
    fun canPlayAudioUseCase(fileSystem: FileSystem) = CanPlayAudioUseCase(
        fileSystem = fileSystem
    )

    @Factory
    fun getTranscriptionWpmUseCase(
        getTranscriptionSessionsUseCase: GetTranscriptionSessionsUseCase,
        transcriptionSessionsRepository: TranscriptionSessionsRepository,
    ) = GetTranscriptionWpmUseCase(
        getTranscriptionSessionsUseCase = getTranscriptionSessionsUseCase,
        transcriptionSessionsRepository = transcriptionSessionsRepository,
    )

    @Factory
    fun countTranscribedWordsUseCase(
        getTranscriptionSessionsUseCase: GetTranscriptionSessionsUseCase,
        transcriptionSessionsRepository: TranscriptionSessionsRepository,
    ) = CountTranscribedWordsUseCase(
        getTranscriptionSessionsUseCase = getTranscriptionSessionsUseCase,
        transcriptionSessionsRepository = transcriptionSessionsRepository,
    )

    /**
     * Unlike the save and get session use cases, deletion gets no GetUserIdUseCase, only the
     * repository.
     */
    @Factory
    fun deleteTranscriptionSessionUseCase(
        transcriptionSessionsRepository: TranscriptionSessionsRepository,
    ) = DeleteTranscriptionSessionUseCase(
        transcriptionSessionsRepository = transcriptionSessionsRepository,
    )

    /**
     * Each resolution builds a separate AudioRecordingSession from its recorder, file writer and
     * sound player. The session handed to streamTranscriptionManager is therefore created for that
     * manager.
     */
    @Factory
    fun audioRecordingSession(
        recorder: AudioRecorder,
        fileWriter: AudioFileWriter,
        soundPlayer: RecordingSoundPlayer,
    ) = AudioRecordingSession(
        recorder = recorder,
        fileWriter = fileWriter,
        soundPlayer = soundPlayer,
    )

    /**
     * The constructor call is positional, and coroutineContextProvider is passed last although it
     * is declared fourth here. The argument list follows the constructor's parameter order, not
     * this function's, so reordering either side requires updating this call.
     */
    @Factory
    fun streamTranscriptionManager(
        recordingSession: AudioRecordingSession,
        speechToTextRepository: SpeechToTextRepository,
        combineTranscriptionUseCase: CombineTranscriptionUseCase,
        coroutineContextProvider: CoroutineContextProvider,
        getUserConfigUseCase: GetUserConfigUseCase,
        getLocalConfigUseCase: GetLocalConfigUseCase,
        getSelectedMicrophoneUseCase: GetSelectedMicrophoneUseCase,
        getEnabledDictionaryTermsUseCase: GetEnabledDictionaryTermsUseCase,
        getDictionaryReplacementsUseCase: GetDictionaryReplacementsUseCase,
    ) = StreamTranscriptionManager(
        recordingSession,
        speechToTextRepository,
        combineTranscriptionUseCase,
        getUserConfigUseCase,
        getLocalConfigUseCase,
        getSelectedMicrophoneUseCase,
        getEnabledDictionaryTermsUseCase,
        getDictionaryReplacementsUseCase,
        coroutineContextProvider,
    )

    /**
     * AudioPlayerManager is also built with positional arguments: the user id use case first, then
     * the player repository.
     */
    @Factory
    fun audioPlayerManager(
        getUserIdUseCase: GetUserIdUseCase,
        audioPlayerRepository: AudioPlayerRepository,
    ) = AudioPlayerManager(
        getUserIdUseCase,
        audioPlayerRepository,
    )

    /**
     * This is the second definition bound as Synchronizable. It also backs the
     * SyncWordUsageUseCase parameter of updateWordUsageUseCase; the repository arrives under the
     * parameter name userUsageRepository.
     */
    @Factory(binds = [Synchronizable::class])
    fun syncWordUsageUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        userUsageRepository: WordUsageRepository,
    ) = SyncWordUsageUseCase(
        getUserIdUseCase = getUserIdUseCase,
        userUsageRepository = userUsageRepository,
    )
}
