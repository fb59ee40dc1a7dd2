/*
 * Marker recording the microphoneDetector definition, which has no dependencies and is bound to
 * MicrophoneDetector, under the drq0fk _Actual module tag.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.microphoneDetector", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", binds = ["com.almefen.flow.core.data.audio.platform.MicrophoneDetector"])
class _KSP_ComCyreRiaCoreDataAudioDiMicrophoneDetector_Actual
