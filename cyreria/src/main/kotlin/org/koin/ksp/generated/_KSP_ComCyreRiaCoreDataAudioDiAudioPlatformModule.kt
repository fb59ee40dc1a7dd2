package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

/**
 * Defined from `com.almefen.flow.core.data.audio.di.AudioPlatformModule`
 *
 * Koin module that provides platform-specific audio dependencies.
 */
@MetaModule(
    value = "com.almefen.flow.core.data.audio.di.AudioPlatformModule",
    id = "drq0fk",
)
/**
 * Marker whose id "drq0fk" is the prefix every audio definition's moduleTagId points to.
 */
public class _KSP_ComCyreRiaCoreDataAudioDiAudioPlatformModule
