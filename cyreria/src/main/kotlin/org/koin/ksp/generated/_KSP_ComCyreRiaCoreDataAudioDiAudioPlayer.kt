package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Defined from `com.almefen.flow.core.data.audio.di.audioPlayer`
 *
 * Provides an implementation of the [com.almefen.flow.core.data.audio.platform.AudioPlayer] interface and registered as AudioPlayer.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.audioPlayer",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"],
    binds = ["com.almefen.flow.core.data.audio.platform.AudioPlayer"],
)
/**
 * Marker for audioPlayer in module drq0fk; it resolves only if a SupabaseClient is registered in
 * the container.
 */
public class _KSP_ComCyreRiaCoreDataAudioDiAudioPlayer
