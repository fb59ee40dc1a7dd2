/*
 * Marker recording transcriptionSessionsRepository in module dvq2bd. It is bound to
 * TranscriptionSessionsRepository and needs a TranscriptionSessionsApi instance from the
 * container.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.transcriptionSessionsRepository", moduleTagId = "dvq2bd:ComCyreRiaCoreDataAudioDiAudioDataModule", dependencies = ["transcriptionSessionsApi:com.almefen.flow.core.data.audio.network.api.TranscriptionSessionsApi"], binds = ["com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository"])
class _KSP_ComCyreRiaCoreDataAudioDiTranscriptionSessionsRepository
