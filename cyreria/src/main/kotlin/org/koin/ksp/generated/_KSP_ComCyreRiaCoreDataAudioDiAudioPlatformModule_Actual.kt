/*
 * Marker recording AudioPlatformModule under id drq0fk, with no included modules.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

@Suppress("ClassName")
@MetaModule("com.almefen.flow.core.data.audio.di.AudioPlatformModule", id = "drq0fk")
class _KSP_ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual
