/*
 * Matches the _Actual audioFileWriter record, except that its module tag ends in _Expect instead
 * of _Actual.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.audioFileWriter", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect", binds = ["com.almefen.flow.core.domain.audio.service.AudioFileWriter"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioFileWriter_Expect
