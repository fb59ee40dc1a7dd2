/*
 * Records getTranscriptionWpmUseCase in the audio domain module, with the same two dependencies as
 * the first-date definition, and exposes it as GetTranscriptionWpmUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    value = "com.almefen.flow.core.domain.audio.di.getTranscriptionWpmUseCase",
    dependencies = ["getTranscriptionSessionsUseCase:com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"],
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetTranscriptionWpmUseCase"]
)
/**
 * Carries no members; the annotation above is its whole content.
 */
class _KSP_ComCyreRiaCoreDomainAudioDiGetTranscriptionWpmUseCase
