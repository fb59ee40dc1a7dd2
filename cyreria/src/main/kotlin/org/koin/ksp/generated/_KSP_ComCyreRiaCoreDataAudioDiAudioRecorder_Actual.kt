/*
 * Marker recording the audioRecorder definition, which has no dependencies and is bound to
 * AudioRecorder, under the _Actual tag of module drq0fk.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.audioRecorder", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", binds = ["com.almefen.flow.core.domain.audio.service.AudioRecorder"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioRecorder_Actual
