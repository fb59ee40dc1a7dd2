/*
 * Copies the _Actual fileSystem record, with the same SupabaseClient dependency and FileSystem
 * binding, but differs in its _Expect module tag.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.fileSystem", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Expect", dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"], binds = ["com.almefen.flow.core.domain.utils.FileSystem"])
class _KSP_ComCyreRiaCoreDataAudioDiFileSystem_Expect
