package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Defined from `com.almefen.flow.core.data.audio.di.fileSystem`
 *
 * Provides an implementation of the [com.almefen.flow.core.domain.utils.FileSystem] interface registered as FileSystem.
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.fileSystem",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"],
    binds = ["com.almefen.flow.core.domain.utils.FileSystem"],
)
/**
 * Marker for fileSystem in drq0fk; it binds the domain FileSystem type and needs a SupabaseClient
 * to resolve.
 */
public class _KSP_ComCyreRiaCoreDataAudioDiFileSystem
