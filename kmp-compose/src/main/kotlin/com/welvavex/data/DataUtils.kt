package com.welvavex.data

import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.PLATFORM_NAME
import java.io.File
import java.util.UUID

private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** Runs [action] in the background, beside the screen that asked for it; a failure is logged. */
fun asyncApplyAction(action: suspend () -> Unit): Job = backgroundScope.launch {
    try {
        action()
    } catch (e: Exception) {
        errorLog("Background action failed: ${e.message}", e)
    }
}

fun randomUUID(): String = UUID.randomUUID().toString()

fun getPlatformName(): String = PLATFORM_NAME.name

/**
 * Deletes the downloaded work and configuration: every row of the config and work databases of the users
 * on this device (the global database with organisations and users stays), the cached configuration, and
 * with [deleteFiles] the user folders' other files (attachments, offline maps). [globalDataRepository] is
 * passed by the screens that call this; the device users stay known.
 */
suspend fun clearWorkflowsAndConfigData(
    databaseFactory: DatabaseFactory,
    globalDataRepository: GlobalDataRepositoryInterface?,
    databaseRootDirectory: String,
    deleteFiles: Boolean = true,
) {
    // clearTables reaches open databases only: those of the users not signed in are opened first.
    globalDataRepository?.queryDeviceUsers()?.forEach { user ->
        databaseFactory.configDatabase(user.organisation_name, user.user_name)
        databaseFactory.workDatabase(user.organisation_name, user.user_name)
    }
    databaseFactory.clearTables(DatabaseFactory.CONFIG_DB, "", "")
    databaseFactory.clearTables(DatabaseFactory.WORK_DB, "", "")
    ClearableCache.clearCaches()
    GlobalState.currentApplicationId = null
    GlobalState.currentClassificationId = null
    if (deleteFiles) {
        File(databaseRootDirectory).listFiles { f -> f.isDirectory }?.forEach { userDir ->
            userDir.listFiles { f -> !f.name.endsWith(".db") && !f.name.contains(".db-") }?.forEach { it.deleteRecursively() }
        }
    }
    info("Workflows and configuration cleared (files deleted: $deleteFiles)")
}

/**
 * Deletes every downloaded offline map area (`<data folder>/offline_maps`) and marks the signed-in user's
 * areas as not downloaded; true when the files are gone.
 */
fun clearOfflineMapAreas(
    workDatabase: com.welvavex.work.WorkDatabase? = org.koin.mp.KoinPlatformTools.defaultContext().getOrNull()
        ?.getScopeOrNull(com.welvavex.di.SESSION_SCOPE)?.getOrNull(),
): Boolean {
    val deleted = File(com.welvavex.data.repository.dataDirectory(), "offline_maps").deleteRecursively()
    workDatabase?.offlineMapAreaQueries?.clearDownloads()
    info("Offline map areas cleared")
    return deleted
}
