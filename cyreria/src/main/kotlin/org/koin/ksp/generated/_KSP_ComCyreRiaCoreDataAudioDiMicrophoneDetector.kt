package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Defined from `com.almefen.flow.core.data.audio.di.microphoneDetector`
 *
 * Provides an implementation of the [com.almefen.flow.core.data.audio.platform.MicrophoneDetector] interface and registered as MicrophoneDetector.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.microphoneDetector",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    binds = ["com.almefen.flow.core.data.audio.platform.MicrophoneDetector"],
)
/**
 * Marker for microphoneDetector in drq0fk; it binds a data-layer platform type, not a domain
 * interface, and lists no dependencies.
 */
public class _KSP_ComCyreRiaCoreDataAudioDiMicrophoneDetector
