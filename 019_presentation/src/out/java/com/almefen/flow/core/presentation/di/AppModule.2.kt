/*
 * Builds the Koin dependency graph for the presentation layer, merging feature and platform
 * definitions and registering coordinators, audio managers and input handlers. Most entries are
 * singletons shared across the container, while the paste handler and auth resolver are rebuilt on
 * each request, and constructor references let Koin fill each parameter from other definitions.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.audio.service.AudioRecordingSession
import com.almefen.flow.core.domain.auth.providers.AuthProvider
import com.almefen.flow.core.domain.auth.providers.AuthProviderResolver
import com.almefen.flow.core.presentation.coordinator.AppLifecycleManager
import com.almefen.flow.core.presentation.navigation.DeeplinkManager
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.DefaultAudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.audio.DefaultRecordingTriggerManager
import com.almefen.flow.core.presentation.platform.audio.RecordingTriggerManager
import com.almefen.flow.core.presentation.platform.input.AtMentionPasteHandler
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.observer.DefaultAppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val appModule =
    module {
        // Loading appModule alone also registers these modules' definitions, so the dependencies
        // they supply resolve here.
        includes(featuresModule, platformModule)

        // @-mention paste handler
        factoryOf(::AtMentionPasteHandler)

        // Shared recording session singleton
        singleOf(::AudioRecordingSession)

        // Auth provider resolution over all registered providers
        factory {
            // getAll runs on each resolution of this factory, so the resolver gets every
            // AuthProvider bound at that moment, or an empty list if none are.
            AuthProviderResolver(getAll<AuthProvider>())
        }

        // Audio recording trigger manager
        singleOf(::DefaultRecordingTriggerManager) {
            // Binding the interface lets consumers ask for RecordingTriggerManager yet share this
            // single instance.
            bind<RecordingTriggerManager>()
        }

        // Audio transcription manager
        singleOf(::DefaultAudioTranscriptionManager) {
            bind<AudioTranscriptionManager>()
        }

        // Permission orchestrator
        singleOf(::PermissionOrchestrator)

        // App foreground observer
        singleOf(::DefaultAppForegroundObserver) {
            bind<AppForegroundObserver>()
        }

        // Lifecycle manager
        singleOf(::AppLifecycleManager)

        // Deeplink manager
        singleOf(::DeeplinkManager)
    }
