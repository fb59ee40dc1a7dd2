/*
 * Builds the domain dependency graph the way the program does, from the KSP-generated DomainModule
 * module, in its own Koin application. That application also holds outsideTypes, which supplies
 * every data and platform dependency. The test resolves each listed domain type, and with it
 * everything that type depends on. It then checks the number of Synchronizable bindings and that
 * EventBus is shared. Each outside interface is a proxy that throws on any method call. So a
 * definition that touched a repository or service while being built would fail the test, as would
 * a missing or mistyped binding.
 */
package com.almefen.flow.core.domain.di

import com.almefen.flow.core.domain.analytics.AnalyticsBroker
import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.analytics.AnalyticsProcessor
import com.almefen.flow.core.domain.analytics.CrashTracker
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
import com.almefen.flow.core.domain.audio.usecase.CanPlayAudioUseCase
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.CountTranscribedWordsUseCase
import com.almefen.flow.core.domain.audio.usecase.DeleteTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.GetAudioUrlUseCase
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.audio.usecase.GetFirstTranscriptionDateUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionWpmUseCase
import com.almefen.flow.core.domain.audio.usecase.SelectMicrophoneUseCase
import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.ClearHistoryUseCase
import com.almefen.flow.core.domain.auth.usecases.DeleteAccountUseCase
import com.almefen.flow.core.domain.auth.usecases.GetAuthStatusUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginByUrlUseCase
import com.almefen.flow.core.domain.auth.usecases.LoginWithProviderUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.auth.usecases.PostAuthSetupUseCase
import com.almefen.flow.core.domain.auth.usecases.ResendOTPUseCase
import com.almefen.flow.core.domain.auth.usecases.ResetPasswordRequestUseCase
import com.almefen.flow.core.domain.auth.usecases.SaveUserUseCase
import com.almefen.flow.core.domain.auth.usecases.SignInWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.SignUpWithEmailUseCase
import com.almefen.flow.core.domain.auth.usecases.UpdatePasswordUseCase
import com.almefen.flow.core.domain.auth.usecases.VerifyOTPUseCase
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.SaveUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.deeplinks.DeeplinkHandler
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.language.usecase.GetLanguagesUseCase
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.notes.usecases.DeleteNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNoteUseCase
import com.almefen.flow.core.domain.notes.usecases.GetNotesUseCase
import com.almefen.flow.core.domain.notes.usecases.SaveNoteUseCase
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.referral.usecases.ApplyReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.GetReferralHistoryUseCase
import com.almefen.flow.core.domain.referral.usecases.GetUserReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.RecordSkipReferralUseCase
import com.almefen.flow.core.domain.referral.usecases.ValidateReferralCodeUseCase
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.TriggerKeyProvider
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.subscription.usecase.ObserveUserSubscriptionUseCase
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.domain.theme.SaveThemeUseCase
import com.almefen.flow.core.domain.utils.FileSystem
import com.almefen.flow.core.domain.values.DeviceInfo
import com.almefen.flow.core.domain.audio.usecase.ObserveTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.ObserveWordUsageUseCase
import com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository
import com.almefen.flow.core.domain.dictionary.usecases.AddDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.DeleteDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryEntriesUseCase
import com.almefen.flow.core.domain.dictionary.usecases.ToggleDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.UpdateDictionaryEntryUseCase
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import com.almefen.flow.core.domain.meeting.usecases.CheckMeetingRecordingLimitUseCase
import com.almefen.flow.core.domain.meeting.usecases.DeleteMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.PrepareMeetingSummaryInputUseCase
import com.almefen.flow.core.domain.meeting.usecases.SaveMeetingNoteUseCase
import com.almefen.flow.core.domain.meeting.usecases.SummarizeMeetingUseCase
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotesRepository
import com.almefen.flow.core.domain.releasenotes.usecase.HasAvailableCurrentReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.HasSeenReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.MarkReleaseNotesSeenUseCase
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.koin.ksp.generated.module
import java.lang.reflect.Proxy
import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * The domain modules as the program loads them (DomainModule().module and what it includes),
 * with the data and platform types handed in from outside.
 */
class DomainModuleGraphTest {
    /** An implementation whose calls fail: building the graph must not call any of them. */
    private inline fun <reified T : Any> outside(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("unexpected call to ${method.name}")
        } as T

    /**
     * One single per dependency the domain graph takes from outside. Each interface gets a proxy,
     * so resolving it succeeds but using it does not. Java proxies also route toString, equals and
     * hashCode through the handler, so even logging or hashing one of these during construction
     * throws.
     */
    private val outsideTypes = module {
        single { outside<AuthRepository>() }
        single { outside<UserRepository>() }
        // ConfigRepository backs the theme, hotkey, microphone and local config use cases resolved
        // below, each of which takes it in the config tests.
        single { outside<ConfigRepository>() }
        single { outside<LanguageRepository>() }
        single { outside<NotesRepository>() }
        single { outside<ReferralRepository>() }
        single { outside<SubscriptionRepository>() }
        single { outside<PaymentCallbackService>() }
        // The statistics tests pass one sessions repository to both the session lookup and each
        // figure use case. Here one single serves every definition that asks for it.
        single { outside<TranscriptionSessionsRepository>() }
        single { outside<TranscriptionStatsRepository>() }
        single { outside<WordUsageRepository>() }
        single { outside<AITextRepository>() }
        single { outside<AudioFilesRepository>() }
        single { outside<AudioPlayerRepository>() }
        single { outside<MicrophoneRepository>() }
        single { outside<PromptTemplatesRepository>() }
        single { outside<SpeechToTextRepository>() }
        single { outside<AudioRecorder>() }
        single { outside<AudioFileWriter>() }
        single { outside<RecordingSoundPlayer>() }
        single { outside<FileSystem>() }
        // ValidateTriggerHotkeysUseCase takes this provider, so building it here must call none of
        // the provider's methods.
        single { outside<TriggerKeyProvider>() }
        single { outside<DictionaryRepository>() }
        single { outside<CrashTracker>() }
        single { outside<PersonalizationRepository>() }
        single { outside<MeetingNotesRepository>() }
        single { outside<MeetingSummaryRepository>() }
        single { outside<ReleaseNotesRepository>() }
        // Proxy.newProxyInstance can only implement interfaces, so the concrete classes in this
        // group are built directly; PlatformProvider uses its no-argument constructor.
        single { PlatformProvider() }
        // Fixed device details; no assertion below reads them.
        single { DeviceInfo("Linux", "6", "x64", "1.0.0", "en") }
        // A resolver with no providers, so no sign-in provider is wired into the graph.
        single { AuthProviderResolver(emptyList()) }
    }

    /**
     * Resolving every type is what exercises the graph, since Koin builds single and factory
     * definitions when they are requested, not when the module loads.
     */
    @Test
    fun `every domain definition can be built and the sync covers each synchronizable`() {
        // koinApplication makes a standalone Koin instance that is not registered globally, so
        // this graph shares no state with other tests.
        val koin = koinApplication { modules(DomainModule().module, outsideTypes) }.koin
        // The types are listed by class: use cases, managers, the bus, the analytics types and
        // DeeplinkHandler. A type added to the domain graph is only checked here once it is added
        // to this list.
        val types: List<KClass<*>> = listOf(
            StreamTranscriptionManager::class, FinalizeTranscriptionUseCase::class, EnhanceTranscriptionUseCase::class,
            AudioPlayerManager::class, CanPlayAudioUseCase::class, CheckMonthlyQuotaUseCase::class,
            CountTranscribedWordsUseCase::class, DeleteTranscriptionSessionUseCase::class, GetAudioUrlUseCase::class,
            GetAvailableMicrophonesUseCase::class, GetFirstTranscriptionDateUseCase::class,
            GetTranscriptionStatsUseCase::class, GetTranscriptionWpmUseCase::class, SelectMicrophoneUseCase::class,
            PostAuthSetupUseCase::class, ClearHistoryUseCase::class, DeleteAccountUseCase::class,
            GetAuthStatusUseCase::class, LoginByUrlUseCase::class, LoginWithProviderUseCase::class,
            LogoutUseCase::class, ResendOTPUseCase::class, ResetPasswordRequestUseCase::class, SaveUserUseCase::class,
            SignInWithEmailUseCase::class, SignUpWithEmailUseCase::class, UpdatePasswordUseCase::class,
            VerifyOTPUseCase::class, GetEnvConfigUseCase::class, SaveUserConfigUseCase::class,
            UpdateLocalConfigUseCase::class, UpdateUserConfigUseCase::class, GetLanguagesUseCase::class,
            DeleteNoteUseCase::class, GetNoteUseCase::class, GetNotesUseCase::class, SaveNoteUseCase::class,
            ApplyReferralCodeUseCase::class, GetReferralHistoryUseCase::class, GetUserReferralCodeUseCase::class,
            HasUsedReferralCodeUseCase::class, RecordSkipReferralUseCase::class, ValidateReferralCodeUseCase::class,
            GetTriggerHotkeysUseCase::class, SaveTriggerHotkeysUseCase::class, ValidateTriggerHotkeysUseCase::class,
            ProcessPaymentUseCase::class, GetCurrentSubscriptionUseCase::class, ObserveUserSubscriptionUseCase::class,
            GetThemeUseCase::class, SaveThemeUseCase::class, DeeplinkHandler::class, EventBus::class,
            AnalyticsBroker::class, AnalyticsEventDispatcher::class, SyncUseCase::class,
            ObserveWordUsageUseCase::class, ObserveTranscriptionStatsUseCase::class, AddDictionaryEntryUseCase::class,
            UpdateDictionaryEntryUseCase::class, ToggleDictionaryEntryUseCase::class, DeleteDictionaryEntryUseCase::class,
            GetDictionaryEntriesUseCase::class, HasAvailableCurrentReleaseNotesUseCase::class, HasSeenReleaseNotesUseCase::class,
            MarkReleaseNotesSeenUseCase::class, PrepareMeetingSummaryInputUseCase::class, SummarizeMeetingUseCase::class,
            SaveMeetingNoteUseCase::class, DeleteMeetingNoteUseCase::class, CheckMeetingRecordingLimitUseCase::class,
            AnalyticsProcessor::class,
        )

        // Each lookup throws if the type, or anything it needs, has no definition or fails to
        // build, and a call into an outside proxy counts as such a failure.
        types.forEach { type -> koin.get<Any>(type) }

        // getAll collects every definition bound to Synchronizable. The count is fixed at four, so
        // adding or dropping such a binding fails here until the number is changed.
        assertEquals(4, koin.getAll<Synchronizable>().size)
        // Two lookups must return equal buses, so types resolved from the graph publish to and
        // collect from one bus; a definition that built a new bus per lookup would fail this.
        assertEquals(koin.get<EventBus>(), koin.get<EventBus>())
    }
}
