/*
 * Records the getFirstTranscriptionDateUseCase definition of the audio domain module, which needs
 * a sessions use case and a sessions repository and is exposed as
 * GetFirstTranscriptionDateUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    value = "com.almefen.flow.core.domain.audio.di.getFirstTranscriptionDateUseCase",
    dependencies = ["getTranscriptionSessionsUseCase:com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase", "transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"],
    binds = ["com.almefen.flow.core.domain.audio.usecase.GetFirstTranscriptionDateUseCase"]
)
/**
 * The class body is empty; the annotation above carries all of its information.
 */
class _KSP_ComCyreRiaCoreDomainAudioDiGetFirstTranscriptionDateUseCase
