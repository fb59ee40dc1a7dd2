/*
 * Marker recording the fileSystem definition under the _Actual tag of module drq0fk. It is bound
 * to the domain FileSystem interface and needs a SupabaseClient.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@Suppress("ClassName")
@MetaDefinition("com.almefen.flow.core.data.audio.di.fileSystem", moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"], binds = ["com.almefen.flow.core.domain.utils.FileSystem"])
class _KSP_ComCyreRiaCoreDataAudioDiFileSystem_Actual
