/*
 * Describes one dependency definition for Koin's compile-time checks: streamTranscriptionManager
 * in the audio domain module, the six values it needs injected and the manager type it is exposed
 * as.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Each dependencies entry pairs a parameter name with a fully qualified type, split at the colon,
 * and each of those types has to be supplied by some definition for the module graph to be
 * complete.
 */
@MetaDefinition(
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    value = "com.almefen.flow.core.domain.audio.di.streamTranscriptionManager",
    dependencies = ["recordingSession:com.almefen.flow.core.domain.audio.service.AudioRecordingSession", "speechToTextRepository:com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository", "combineTranscriptionUseCase:com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase", "getSelectedMicrophoneUseCase:com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase"],
    binds = ["com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager"]
)
class _KSP_ComCyreRiaCoreDomainAudioDiStreamTranscriptionManager
