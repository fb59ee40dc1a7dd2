/*
 * Records dependency-injection metadata for two module tags as annotations on top-level properties
 * that hold nothing. Each property's getter returns Unit, so the information lives only in the
 * MetaDefinition arguments. Each entry names a definition by its fully qualified function or
 * class, the module tag it belongs to, the inputs it needs as name:type pairs, and the types it is
 * bound to. The first five entries share the audio platform tag and the last five share the
 * platform data tag.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * {
 *   "moduleTagId": "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
 *   "binds": "com.almefen.flow.core.data.audio.platform.MicrophoneDetector"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.microphoneDetector",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    binds = ["com.almefen.flow.core.data.audio.platform.MicrophoneDetector"],
)
/**
 * There is no dependencies argument, so the microphone detector definition is recorded as needing
 * nothing from the container. Its value ends in a function name under the di package rather than a
 * class.
 */
public val _KSP_ComCyreRiaCoreDataAudioPlatformMicrophoneDetector: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
 *   "binds": "com.almefen.flow.core.domain.audio.service.AudioRecorder"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.audioRecorder",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    binds = ["com.almefen.flow.core.domain.audio.service.AudioRecorder"],
)
/**
 * Like the detector entry, this one declares no inputs. The bound type sits in the domain audio
 * service package while the value points at the data-layer di package, so the entry links a domain
 * interface to a data-layer provider.
 */
public val _KSP_ComCyreRiaCoreDomainAudioServiceAudioRecorder: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
 *   "dependencies": [
 *     "supabaseClient:io.github.jan.supabase.SupabaseClient"
 *   ],
 *   "binds": "com.almefen.flow.core.domain.utils.FileSystem"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.fileSystem",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"],
    binds = ["com.almefen.flow.core.domain.utils.FileSystem"],
)
/**
 * The dependencies array holds one name:type pair. The part before the colon is the input's name,
 * and the part after it is the fully qualified type that must be resolvable for this file system
 * binding.
 */
public val _KSP_ComCyreRiaCoreDomainUtilsFileSystem: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
 *   "dependencies": [
 *     "supabaseClient:io.github.jan.supabase.SupabaseClient"
 *   ],
 *   "binds": "com.almefen.flow.core.data.audio.platform.AudioPlayer"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.audioPlayer",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient"],
    binds = ["com.almefen.flow.core.data.audio.platform.AudioPlayer"],
)
/**
 * This entry has the same single SupabaseClient input as the file system entry, and the two differ
 * only in their value and bound type. Changing the client type means updating both dependency
 * arrays.
 */
public val _KSP_ComCyreRiaCoreDataAudioPlatformAudioPlayer: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
 *   "binds": "com.almefen.flow.core.domain.audio.service.AudioFileWriter"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.audio.di.audioFileWriter",
    moduleTagId = "drq0fk:ComCyreRiaCoreDataAudioDiAudioPlatformModule",
    binds = ["com.almefen.flow.core.domain.audio.service.AudioFileWriter"],
)
/**
 * This is the last entry under the audio tag and, like the first two, it lists no inputs.
 */
public val _KSP_ComCyreRiaCoreDomainAudioServiceAudioFileWriter: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
 *   "binds": "androidx.room.RoomDatabase.Builder"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.di.appDatabaseBuilder",
    moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
    binds = ["androidx.room.RoomDatabase.Builder"],
)
/**
 * It binds Room's nested RoomDatabase.Builder type, written as a dotted name that includes its
 * outer class. No inputs are listed, so the builder is recorded as constructible without other
 * definitions.
 */
public val _KSP_AndroidxRoomRoomDatabaseBuilder: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
 *   "dependencies": [
 *     "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"
 *   ],
 *   "binds": "com.almefen.flow.core.domain.update.UpdateInstaller"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.di.updateInstaller",
    moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
    dependencies = ["coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"],
    binds = ["com.almefen.flow.core.domain.update.UpdateInstaller"],
)
/**
 * Its one input is a CoroutineContextProvider named coroutineContextProvider, and the same name
 * and type reappear in the update repository entry below.
 */
public val _KSP_ComCyreRiaCoreDomainUpdateUpdateInstaller: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
 *   "dependencies": [
 *     "supabase:io.github.jan.supabase.SupabaseClient",
 *     "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider",
 *     "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider"
 *   ],
 *   "binds": "com.almefen.flow.core.domain.update.UpdateRepository"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.di.updateRepository",
    moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
    dependencies = [
        "supabase:io.github.jan.supabase.SupabaseClient",
        "coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider",
        "platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider",
    ],
    binds = ["com.almefen.flow.core.domain.update.UpdateRepository"],
)
/**
 * This entry lists three inputs. Here the SupabaseClient input is named supabase, while the audio
 * entries name it supabaseClient, so the name half of each pair is set per definition rather than
 * per type.
 */
public val _KSP_ComCyreRiaCoreDomainUpdateUpdateRepository: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
 *   "dependencies": [
 *     "configRepository:com.almefen.flow.core.domain.analytics.repository.AnalyticsConfigRepository",
 *     "deviceInfo:com.almefen.flow.core.domain.values.DeviceInfo"
 *   ],
 *   "binds": [
 *     "com.almefen.flow.core.domain.analytics.AnalyticsTracker",
 *     "com.almefen.flow.core.domain.logging.Loggeable"
 *   ]
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.analytics.AmplitudeAnalyticsTracker",
    moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
    dependencies = [
        "configRepository:com.almefen.flow.core.domain.analytics.repository.AnalyticsConfigRepository",
        "deviceInfo:com.almefen.flow.core.domain.values.DeviceInfo",
    ],
    binds = [
        "com.almefen.flow.core.domain.analytics.AnalyticsTracker",
        "com.almefen.flow.core.domain.logging.Loggeable",
    ],
)
/**
 * Unlike the entries above, the value names a class rather than a function, and binds holds two
 * types. One definition is therefore recorded as satisfying both AnalyticsTracker and Loggeable.
 * The doc comment switches binds from a string to a JSON array when there is more than one type.
 */
public val _KSP_ComCyreRiaCoreDomainAnalyticsAnalyticsTracker: Unit get() = Unit

/**
 * {
 *   "moduleTagId": "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
 *   "dependencies": [
 *     "configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"
 *   ],
 *   "binds": "com.almefen.flow.core.domain.analytics.CrashTracker"
 * }
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.analytics.SentryCrashTracker",
    moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
    dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"],
    binds = ["com.almefen.flow.core.domain.analytics.CrashTracker"],
)
/**
 * This entry also names a class as its value. Its single input, configRepository, is a
 * ConfigRepository from the config package, which is a different type from the
 * AnalyticsConfigRepository that the entry above gives the same input name.
 */
public val _KSP_ComCyreRiaCoreDomainAnalyticsCrashTracker: Unit get() = Unit
