/*
 * Marker recording the audioPlayer definition under the drq0fk _Actual tag. It needs a
 * SupabaseClient and is bound to AudioPlayer.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.audioPlayer", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"], binds = ["com.almefen.flow.core.data.audio.platform.AudioPlayer"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioPlayer_Actual
