/*
 * Holds Koin metadata for deleteTranscriptionSessionUseCase, which needs only a
 * TranscriptionSessionsRepository and binds DeleteTranscriptionSessionUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
	value = "com.almefen.flow.core.domain.audio.di.deleteTranscriptionSessionUseCase",
	moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
	dependencies = ["transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"],
	binds = ["com.almefen.flow.core.domain.audio.usecase.DeleteTranscriptionSessionUseCase"]
)
/**
 * The class has no body; it exists solely to carry the annotation.
 */
public class _KSP_ComCyreRiaCoreDomainAudioDiDeleteTranscriptionSessionUseCase
