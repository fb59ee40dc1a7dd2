/*
 * Records getTranscriptionSessionsUseCase for the audio domain module, which depends on the user
 * id use case and the sessions repository; the GetFirstTranscriptionDateUseCase and
 * GetTranscriptionWpmUseCase definitions in turn list it as a dependency.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    value = "com.almefen.flow.core.domain.audio.di.getTranscriptionSessionsUseCase",
    dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"],
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase"]
)
class _KSP_ComCyreRiaCoreDomainAudioDiGetTranscriptionSessionsUseCase
