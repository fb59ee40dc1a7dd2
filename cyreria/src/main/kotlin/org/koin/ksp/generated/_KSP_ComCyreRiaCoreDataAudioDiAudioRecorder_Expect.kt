/*
 * Holds the same audioRecorder record as the _Actual marker, but under the _Expect tag of module
 * drq0fk.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.audioRecorder", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect", binds = ["com.almefen.flow.core.domain.audio.service.AudioRecorder"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioRecorder_Expect
