/*
 * Holds Koin metadata for generatePromptUseCase, which is built from a PromptTemplatesRepository
 * and ContextDetectionUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Together with the enhanceTranscriptionUseCase entry, this forms a chain: enhancement needs this
 * use case, which in turn needs context detection.
 */
@MetaDefinition(
	value = "com.almefen.flow.core.domain.audio.di.generatePromptUseCase",
	moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
	dependencies = ["promptsRepository:com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository",
		"contextDetectionUseCase:com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase"],
	binds = ["com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase"]
)
public class _KSP_ComCyreRiaCoreDomainAudioDiGeneratePromptUseCase
