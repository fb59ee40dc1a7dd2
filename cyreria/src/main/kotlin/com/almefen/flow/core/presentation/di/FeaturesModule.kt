/*
 * Registers the presentation layer with Koin: coordinators and flow handlers as singles, mappers
 * as factories, and ViewModels through Koin's viewModel definitions. Most entries build a
 * definition or factory object and invoke it with the Koin scope and the injection parameters, so
 * construction lives in those classes. The entries spelled out with named arguments need the
 * qualified transcriptionModeSwitcher, which an unnamed get() cannot reach. A cast after a call
 * sets the type Koin registers the result under.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.dictionary.DictionaryViewModel
import com.almefen.flow.core.presentation.features.home.HomeViewModel
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import com.almefen.flow.core.presentation.features.main.MainViewModel
import com.almefen.flow.core.presentation.features.meeting.MeetingNotesViewModel
import com.almefen.flow.core.presentation.features.meeting.MeetingRecorderViewModel
import com.almefen.flow.core.presentation.features.meeting.MeetingTranscriptController
import com.almefen.flow.core.presentation.features.meeting.MeetingTranscriptFlowHandler
import com.almefen.flow.core.presentation.features.meeting.detail.MeetingNoteDetailViewModel
import com.almefen.flow.core.presentation.features.notes.create.CreateNoteViewModel
import com.almefen.flow.core.presentation.features.notes.detail.NoteMapper
import com.almefen.flow.core.presentation.features.notes.detail.NoteViewModel
import com.almefen.flow.core.presentation.features.notes.list.QuickNotesMapper
import com.almefen.flow.core.presentation.features.notes.list.QuickNotesViewModel
import com.almefen.flow.core.presentation.features.onboarding.OnboardingViewModel
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryMode
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryViewModel
import com.almefen.flow.core.presentation.features.referral.ReferralViewModel
import com.almefen.flow.core.presentation.features.root.RootViewModel
import com.almefen.flow.core.presentation.features.root.coordinator.AuthCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.GlobalTranscriptFlowHandler
import com.almefen.flow.core.presentation.features.root.coordinator.MessageCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.SyncCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.ThemeCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.WindowCoordinator
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.features.setting.hotkeys.HotkeysViewModel
import com.almefen.flow.core.presentation.features.setting.language.LanguageViewModel
import com.almefen.flow.core.presentation.features.setting.microphone.MicrophoneViewModel
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountViewModel
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingViewModel
import com.almefen.flow.core.presentation.features.style.StyleViewModel
import com.almefen.flow.core.presentation.features.subscription.SubscriptionViewModel
import com.almefen.flow.core.presentation.features.transcription.TranscriptionViewModel
import com.almefen.flow.core.presentation.features.warm.WarmSessionViewModel
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The presentation features: every ViewModel and coordinator, built by the definition classes of
 * this package where one exists. A getter, like appModule, so each read gives fresh definitions.
 */
val featuresModule: Module
    get() = module {
        // Coordinators (one instance each for the whole app)
        single { AuthCoordinatorDefinition()(this, it) }
        // Each single builds a fresh definition object and invokes it with the scope and
        // parameters, but only once. The first request's parameters shape the instance, and later
        // requests get the cached one whatever they pass.
        single { MessageCoordinatorDefinition()(this, it) }
        single { ThemeCoordinatorDefinition()(this, it) }
        single { SyncCoordinatorDefinition()(this, it) }
        // The cast makes WindowCoordinator the key this is stored under, so
        // get<WindowCoordinator>() finds it. Without the cast the key would be the factory's
        // declared return type.
        single { WindowCoordinatorFactory()(this, it) as WindowCoordinator }
        single { GlobalTranscriptFlowHandlerDefinition()(this, it) }
        // This is bound also as MeetingTranscriptController, so both lookups give this one
        // instance. It takes the same transcription switcher single that appModule hands to
        // DefaultAudioTranscriptionManager.
        single { MeetingTranscriptFlowHandler(get(named("transcriptionModeSwitcher"))) } bind MeetingTranscriptController::class
        // The switcher is fetched by name because both OperationModeSwitcher singles in appModule
        // are registered only under names. Both flow-handler parameters resolve to the singles
        // above, so the coordinator shares their instances.
        single {
            TranscriptCoordinator(
                getTriggerHotkeysUseCase = get(),
                recordingTriggerManager = get(),
                audioTranscriptionManager = get(),
                transcriptionModeSwitcher = get(named("transcriptionModeSwitcher")),
                checkMonthlyQuotaUseCase = get(),
                updateTranscriptionStatsUseCase = get(),
                updateWordUsageUseCase = get(),
                recordingSoundPlayer = get(),
                permissionOrchestrator = get(),
                transcriptTracker = get(),
                foregroundObserver = get(),
                globalTranscriptFlowHandler = get(),
                meetingTranscriptFlowHandler = get(),
                errorReporter = get(),
                errorHandlingFactory = get(),
                contextProvider = get(),
            )
        }

        // Mappers
        factory { QuickNotesMapperDefinition()(this, it) }
        // This is a factory, so each injection gets a new mapper; the cast registers it as
        // NoteMapper.
        factory { NoteMapperFactory()(this, it) as NoteMapper }

        // ViewModels
        viewModel { RootViewModelDefinition()(this, it) as RootViewModel }
        // Unlike the singles above, a viewModel definition runs its factory on every creation, so
        // the parameters passed at injection reach each new ViewModel.
        viewModel { MainViewModelFactory()(this, it) as MainViewModel }
        viewModel { HomeViewModelFactory()(this, it) as HomeViewModel }
        viewModel { LoginViewModelFactory()(this, it) as LoginViewModel }
        // This is written out to pass the transcription switcher by name. transcriptionEvents
        // resolves to the DefaultTranscriptionManager single that appModule binds as
        // TranscriptionEvents.
        viewModel {
            OnboardingViewModel(
                updateLocalConfigUseCase = get(),
                getTriggerHotkeysUseCase = get(),
                transcriptionEvents = get(),
                transcriptionModeSwitcher = get(named("transcriptionModeSwitcher")),
                hasUsedReferralCodeUseCase = get(),
                platformCapabilities = get(),
                keyNameResolver = get(),
                getAvailableMicrophonesUseCase = get(),
                eventBus = get(),
                errorReporter = get(),
                permissionOrchestrator = get(),
                errorHandlingFactory = get(),
            )
        }
        // The mode is taken from the injection parameters by type. When no PermissionRecoveryMode
        // is passed it falls back to History, so an injection without parameters still works.
        viewModel { params ->
            PermissionRecoveryViewModel(
                permissionOrchestrator = get(),
                foregroundObserver = get(),
                mode = params.getOrNull<PermissionRecoveryMode>() ?: PermissionRecoveryMode.History,
            )
        }
        viewModel { SettingsViewModelFactory()(this, it) as SettingsViewModel }
        // There is no cast here or on TranscriptionViewModelFactory, so both are registered under
        // the type their factory call declares.
        viewModel { AiProcessingViewModelFactory()(this, it) }
        viewModel { HotkeysViewModelDefinition()(this, it) as HotkeysViewModel }
        viewModel { MicrophoneViewModelFactory()(this, it) as MicrophoneViewModel }
        viewModel { LanguageViewModelFactory()(this, it) as LanguageViewModel }
        viewModel { AccountViewModelFactory(this, it) as AccountViewModel }
        viewModel { PlansAndBillingViewModelDefinition()(this, it) as PlansAndBillingViewModel }
        viewModel { SubscriptionViewModelDefinition()(this, it) as SubscriptionViewModel }
        viewModel { ReferralViewModelDefinition()(this, it) as ReferralViewModel }
        viewModel { StyleViewModelFactory()(this, it) as StyleViewModel }
        viewModel { DictionaryViewModelFactory(this, it) as DictionaryViewModel }
        viewModel { TranscriptionViewModelFactory()(this, it) }
        viewModel { QuickNotesViewModelFactory()(this, it) as QuickNotesViewModel }
        viewModel { NoteViewModelFactory()(this, it) as NoteViewModel }
        viewModel { MeetingRecorderViewModelFactory()(this, it) as MeetingRecorderViewModel }
        viewModel { MeetingNotesViewModelFactory()(this, it) as MeetingNotesViewModel }
        viewModel { MeetingNoteDetailViewModelDefinition()(this, it) as MeetingNoteDetailViewModel }
        // viewModelOf resolves every constructor parameter with an unqualified get(), so this
        // ViewModel cannot receive either named switcher.
        viewModelOf(::WarmSessionViewModel)
        viewModel { CreateNoteViewModelFactory()(this, it) as CreateNoteViewModel }
    }
