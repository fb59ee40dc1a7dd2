/*
 * Holds Koin metadata for the countTranscribedWordsUseCase definition in the audio domain module.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Each dependency entry reads as parameter name, colon, fully qualified type; here one use case
 * and one repository must be resolvable.
 */
@MetaDefinition(
	value = "com.almefen.flow.core.domain.audio.di.countTranscribedWordsUseCase",
	moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
	dependencies = ["getTranscriptionSessionsUseCase:com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase",
		"transcriptionSessionsRepository:com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"],
	binds = ["com.almefen.flow.core.domain.audio.usecase.CountTranscribedWordsUseCase"]
)
public class _KSP_ComCyreRiaCoreDomainAudioDiCountTranscribedWordsUseCase
