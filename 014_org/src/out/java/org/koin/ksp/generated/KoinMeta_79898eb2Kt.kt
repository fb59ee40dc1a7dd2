/*
 * Records Koin definition metadata as annotations on top-level properties whose getters only
 * return Unit, so the properties carry no runtime value of their own. Each annotation gives a
 * module tag, the fully qualified definition function in value, the dependencies it needs as
 * name:type pairs, and the types it binds to. The first five entries share one module tag and the
 * last three share another, which groups the definitions by module.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * There is no dependencies list here, so this definition takes nothing from the container and is
 * exposed as MicrophoneDetector.
 */
@MetaDefinition(moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", value = "com.almefen.flow.core.data.audio.di.microphoneDetector", binds = ["com.almefen.flow.core.data.audio.platform.MicrophoneDetector"])
val _KSP_ComCyreRiaCoreDataAudioPlatformMicrophoneDetector_Actual: Unit
    get() = Unit

@MetaDefinition(moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", value = "com.almefen.flow.core.data.audio.di.audioRecorder", binds = ["com.almefen.flow.core.domain.audio.service.AudioRecorder"])
val _KSP_ComCyreRiaCoreDomainAudioServiceAudioRecorder_Actual: Unit
    get() = Unit

/**
 * Needs a SupabaseClient under the parameter name supabaseClient, so that type must be resolvable
 * wherever this FileSystem definition is loaded.
 */
@MetaDefinition(moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", value = "com.almefen.flow.core.data.audio.di.fileSystem", dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"], binds = ["com.almefen.flow.core.domain.utils.FileSystem"])
val _KSP_ComCyreRiaCoreDomainUtilsFileSystem_Actual: Unit
    get() = Unit

@MetaDefinition(moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", value = "com.almefen.flow.core.data.audio.di.audioPlayer", dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"], binds = ["com.almefen.flow.core.data.audio.platform.AudioPlayer"])
val _KSP_ComCyreRiaCoreDataAudioPlatformAudioPlayer_Actual: Unit
    get() = Unit

@MetaDefinition(moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule_Actual", value = "com.almefen.flow.core.data.audio.di.audioFileWriter", binds = ["com.almefen.flow.core.domain.audio.service.AudioFileWriter"])
val _KSP_ComCyreRiaCoreDomainAudioServiceAudioFileWriter_Actual: Unit
    get() = Unit

/**
 * Depends on the Koin Scope itself rather than on a resolved service, and binds the Room database
 * builder type.
 */
@MetaDefinition(moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Actual", value = "com.almefen.flow.core.data.di.appDatabaseBuilder", dependencies = ["scope:org.koin.core.scope.Scope"], binds = ["androidx.room.RoomDatabase.Builder"])
val _KSP_AndroidxRoomRoomDatabaseBuilder_Actual: Unit
    get() = Unit

@MetaDefinition(moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Actual", value = "com.almefen.flow.core.data.di.updateInstaller", dependencies = ["coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"], binds = ["com.almefen.flow.core.domain.update.UpdateInstaller"])
val _KSP_ComCyreRiaCoreDomainUpdateUpdateInstaller_Actual: Unit
    get() = Unit

/**
 * Lists three dependencies, each written as parameterName:fullyQualifiedType; the name supabase
 * differs from the supabaseClient name used by the audio entries, even though the type is the
 * same.
 */
@MetaDefinition(moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Actual", value = "com.almefen.flow.core.data.di.updateRepository", dependencies = ["supabase:io.github.jan.supabase.SupabaseClient", "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider", "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"], binds = ["com.almefen.flow.core.domain.update.UpdateRepository"])
val _KSP_ComCyreRiaCoreDomainUpdateUpdateRepository_Actual: Unit
    get() = Unit
