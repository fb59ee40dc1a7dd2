package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Defined from `com.almefen.flow.core.data.audio.di.audioFileWriter`
 *
 * Provides an implementation of the [com.almefen.flow.core.domain.audio.service.AudioFileWriter] interface and registered as AudioFileWriter.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.audioFileWriter",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    binds = ["com.almefen.flow.core.domain.audio.service.AudioFileWriter"],
)
/**
 * Marker whose annotation puts audioFileWriter in module drq0fk and binds AudioFileWriter, with no
 * declared dependencies.
 */
public class _KSP_ComCyreRiaCoreDataAudioDiAudioFileWriter
