/*
 * Records the audio module's streamTranscriptionManager definition, bound as
 * StreamTranscriptionManager, with seven dependencies each written as parameter name, colon, then
 * type. All seven must be resolvable for this definition, from the recording session and
 * speech-to-text repository to the selected-microphone use case.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.audio.di.streamTranscriptionManager", moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule", dependencies = ["recordingSession:com.almefen.flow.core.domain.audio.service.AudioRecordingSession", "speechToTextRepository:com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository", "combineTranscriptionUseCase:com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase", "getLocalConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase", "getSelectedMicrophoneUseCase:com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase"], binds = ["com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager"])
public class _KSP_ComCyreRiaCoreDomainAudioDiStreamTranscriptionManager
