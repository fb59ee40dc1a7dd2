/*
 * Holds the same module record as its _Actual counterpart, and only the class name differs.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

@Suppress("ClassName")
@MetaModule("com.almefen.flow.core.data.audio.di.AudioPlatformModule", id = "drq0fk")
class _KSP_ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect
