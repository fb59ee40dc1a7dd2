/*
 * Holds the same microphoneDetector record as the _Actual marker, but is filed under the _Expect
 * tag of module drq0fk.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.microphoneDetector", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect", binds = ["com.almefen.flow.core.data.audio.platform.MicrophoneDetector"])
class _KSP_ComCyreRiaCoreDataAudioDiMicrophoneDetector_Expect
