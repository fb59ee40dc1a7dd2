/*
 * Records processAudioUseCase for the audio domain module, along with the four use cases it needs:
 * upload, session save, stats update and word usage update.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * The binds entry is FinalizeTranscriptionUseCase rather than a type named after
 * processAudioUseCase, so this definition is resolved by asking for that type.
 */
@MetaDefinition(
    moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule",
    value = "com.almefen.flow.core.domain.audio.di.processAudioUseCase",
    dependencies = ["uploadAudioFileUseCase:com.almefen.flow.core.domain.audio.usecase.UploadAudioFileUseCase", "saveTranscriptionSessionUseCase:com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase", "updateTranscriptionStatsUseCase:com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase", "updateWordUsageUseCase:com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase"],
    binds = ["com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase"]
)
class _KSP_ComCyreRiaCoreDomainAudioDiProcessAudioUseCase
