/*
 * Marker recording that audioFileWriter, bound to AudioFileWriter with no dependencies, belongs to
 * the _Actual tag of module drq0fk.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.audioFileWriter", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", binds = ["com.almefen.flow.core.domain.audio.service.AudioFileWriter"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioFileWriter_Actual
