/*
 * Records saveTranscriptionSessionUseCase of the audio domain module, which needs the user id use
 * case and the sessions repository; processAudioUseCase lists it as one of its dependencies.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    value = "com.almefen.flow.core.domain.audio.di.saveTranscriptionSessionUseCase",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"],
    binds = ["com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase"]
)
class _KSP_ComCyreRiaCoreDomainAudioDiSaveTranscriptionSessionUseCase
