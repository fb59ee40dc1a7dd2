/*
 * Records the Koin definition streamTranscriptionManager as metadata on an empty carrier class,
 * under the same audio domain module tag as enhanceTranscriptionUseCase. It needs nine inputs: the
 * recording session, the speech-to-text repository, the coroutine context provider, the config and
 * microphone use cases, the dictionary terms and the event dispatcher.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * The binds entry lists StreamTranscriptionManager, so resolving that type yields this definition.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.audio.di.streamTranscriptionManager", moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule", dependencies = ["recordingSession:com.almefen.flow.core.domain.audio.service.AudioRecordingSession","speechToTextRepository:com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository","combineTranscriptionUseCase:com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase","coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider","getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase","getLocalConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase","getSelectedMicrophoneUseCase:com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase","getEnabledDictionaryTermsUseCase:com.almefen.flow.core.domain.dictionary.usecases.GetEnabledDictionaryTermsUseCase","eventDispatcher:com.almefen.flow.core.domain.events.EventDispatcher"], binds = ["com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager"])
public class _KSP_ComCyreRiaCoreDomainAudioDiStreamTranscriptionManager
