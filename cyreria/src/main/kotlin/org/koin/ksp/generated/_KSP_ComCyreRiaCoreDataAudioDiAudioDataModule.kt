/*
 * Marker recording module AudioDataModule under id dvq2bd, which includes the
 * AudioPlatformModule_Expect module.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

@Suppress("ClassName")
@MetaModule("com.almefen.flow.core.data.audio.di.AudioDataModule", id = "dvq2bd", includes = ["com.almefen.flow.core.data.audio.di.AudioPlatformModule_Expect"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioDataModule
