/*
 * Mirrors the _Actual audioPlayer record, with the same SupabaseClient dependency and AudioPlayer
 * binding, but it is listed under the _Expect module tag.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.audioPlayer", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect", dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"], binds = ["com.almefen.flow.core.data.audio.platform.AudioPlayer"])
class _KSP_ComCyreRiaCoreDataAudioDiAudioPlayer_Expect
