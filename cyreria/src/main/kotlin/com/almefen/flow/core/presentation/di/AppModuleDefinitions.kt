/*
 * Builds the Koin module that wires audio recording, transcription, auth-provider resolution,
 * permissions, lifecycle and deeplink handling, and also pulls in the feature and platform
 * modules. Singles share one instance per Koin container, while factories build a new object on
 * every request. Two OperationModeSwitcher singles are told apart only by name, so the recording
 * trigger manager and the audio transcription manager each receive their own switcher.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.audio.service.AudioRecordingSession
import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.domain.mode.DefaultOperationModeSwitcher
import com.almefen.flow.core.domain.mode.OperationModeSwitcher
import com.almefen.flow.core.presentation.coordinator.AppLifecycleManager
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.DefaultAudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.DefaultRecordingTriggerManager
import com.almefen.flow.core.presentation.platform.audio.DefaultTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
import com.almefen.flow.core.presentation.platform.audio.TranscriptionManager
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.observer.DefaultAppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.withOptions
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * A getter rather than a stored val, so every read of appModule runs this block and returns a new
 * Module.
 */
val appModule: Module
    get() = module {

        // Loading appModule also loads every definition in these two modules.
        includes(
            featuresModule,
            platformModule
        )

        // A factory, so each injection point gets its own handler.
        factoryOf(::AtMentionPasteHandler)

        singleOf(::AudioRecordingSession)

        factory {
            // getAll() collects every loaded definition of the constructor's parameter type, so
            // the resolver sees all registered providers; a new resolver is built per request.
            AuthProviderResolver(getAll())
        }

        // Recording trigger mode switcher
        single<OperationModeSwitcher>(named("recordingTriggerModeSwitcher")) {
            DefaultOperationModeSwitcher()
        }

        // Transcription mode switcher
        single<OperationModeSwitcher>(named("transcriptionModeSwitcher")) {
            // A separate instance from the recording trigger switcher; only the qualifier lets
            // lookups tell the two apart.
            DefaultOperationModeSwitcher()
        }

        single {
            // The named lookup selects the trigger switcher, not the transcription one.
            DefaultRecordingTriggerManager(
                keyEventSourceFactory = get(),
                errorHandlingFactory = get(),
                coroutineContextProvider = get(),
                modeSwitcher = get(named("recordingTriggerModeSwitcher"))
            )
        } withOptions {
            // Requests for RecordingTriggerManager receive this same singleton.
            bind<RecordingTriggerManager>()
        }

        // Transcription manager, also exposed through its manager and events interfaces
        single {
            DefaultTranscriptionManager(
                streamTranscriptionManager = get(),
                enhanceTranscriptionUseCase = get(),
                finalizeTranscriptionUseCase = get(),
                coroutineContextProvider = get()
            )
        } withOptions {
            bind<TranscriptionManager>()
            bind<TranscriptionEvents>()
        }

        single<AudioTranscriptionManager> {
            // Arguments are positional, so their order must match the constructor; the second is
            // the transcription switcher.
            DefaultAudioTranscriptionManager(get(), get(named("transcriptionModeSwitcher")), get())
        }

        singleOf(::PermissionOrchestrator)

        // One instance serves requests for both the concrete class and AppForegroundObserver.
        singleOf(::DefaultAppForegroundObserver) {
            bind<AppForegroundObserver>()
        }

        singleOf(::AppLifecycleManager)

        singleOf(::DeeplinkManager)
    }
