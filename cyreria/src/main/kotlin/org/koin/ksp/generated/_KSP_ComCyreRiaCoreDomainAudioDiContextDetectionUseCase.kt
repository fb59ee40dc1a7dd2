/*
 * Holds Koin metadata for the audio module's contextDetectionUseCase definition; it lists no
 * dependencies and binds ContextDetectionUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
	value = "com.almefen.flow.core.domain.audio.di.contextDetectionUseCase",
	moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
	binds = ["com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase"]
)
public class _KSP_ComCyreRiaCoreDomainAudioDiContextDetectionUseCase
