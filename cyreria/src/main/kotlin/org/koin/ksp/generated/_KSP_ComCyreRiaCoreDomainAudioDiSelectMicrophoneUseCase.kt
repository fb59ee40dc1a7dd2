/*
 * Records that selectMicrophoneUseCase, owned by the audio module tag, depends on a
 * ConfigRepository named configRepository and is bound as SelectMicrophoneUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.audio.di.selectMicrophoneUseCase", moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule", dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"], binds = ["com.almefen.flow.core.domain.audio.usecase.SelectMicrophoneUseCase"])
public class _KSP_ComCyreRiaCoreDomainAudioDiSelectMicrophoneUseCase
