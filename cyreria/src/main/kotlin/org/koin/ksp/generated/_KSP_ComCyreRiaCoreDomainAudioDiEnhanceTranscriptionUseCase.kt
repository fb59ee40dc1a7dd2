/*
 * Holds Koin metadata for enhanceTranscriptionUseCase, which depends on an AITextRepository and on
 * GeneratePromptUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * The moduleTagId matches the other audio entries, tying this definition to AudioDomainModule.
 */
@MetaDefinition(
	value = "com.almefen.flow.core.domain.audio.di.enhanceTranscriptionUseCase",
	moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
	dependencies = ["aiTextRepository:com.almefen.flow.core.domain.audio.repository.AITextRepository",
		"generatePromptUseCase:com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase"],
	binds = ["com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase"]
)
public class _KSP_ComCyreRiaCoreDomainAudioDiEnhanceTranscriptionUseCase
