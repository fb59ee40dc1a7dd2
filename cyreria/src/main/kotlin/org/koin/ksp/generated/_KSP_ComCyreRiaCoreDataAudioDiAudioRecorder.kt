package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Defined from `com.almefen.flow.core.data.audio.di.audioRecorder`
 *
 * Provides an implementation of the [com.almefen.flow.core.domain.audio.service.AudioRecorder] interface and registered as AudioRecorder.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.audioRecorder",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    binds = ["com.almefen.flow.core.domain.audio.service.AudioRecorder"],
)
/**
 * Marker for audioRecorder in module drq0fk; it declares no dependencies and binds the domain
 * AudioRecorder type.
 */
public class _KSP_ComCyreRiaCoreDataAudioDiAudioRecorder
