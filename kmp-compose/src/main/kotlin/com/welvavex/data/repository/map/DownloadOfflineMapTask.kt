package com.welvavex.data.repository.map

import com.welvavex.kmp.util.errorLog
import com.welvavex.data.repository.dataDirectory
import java.io.File

/**
 * Where downloaded offline map areas live: `<data folder>/offline_maps/<web map id>/<area id>.mmpk`.
 * The data folder is the program's ([dataDirectory]).
 */
object DownloadOfflineMapTask {
    const val CANCELLED = "DOWNLOAD_OFFLINE_MAP_TASK_CANCELLED"
    const val FAILED = "DOWNLOAD_OFFLINE_MAP_TASK_FAILED"
    const val NOT_FOUND = "DOWNLOAD_OFFLINE_MAP_TASK_NOT_FOUND"

    private val root: File
        get() = File(dataDirectory(), "offline_maps")

    /** The folder of the web map's offline areas. */
    fun getOfflineMapsDirectoryPath(webMapId: String): String = File(root, webMapId).path

    /** The mobile map package of one downloaded area ([temporary]: the one a running download writes to). */
    fun getExistingOfflineMapDirectoryPath(webMapId: String, portalItemId: String, temporary: Boolean): String =
        File(getOfflineMapsDirectoryPath(webMapId), if (temporary) "$portalItemId.mmpk.part" else "$portalItemId.mmpk").path

    /** The size in bytes of every file under [path]; 0 when it does not exist. */
    fun getFolderSize(path: String): Long =
        File(path).walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** Deletes the left-over partial download of the area [keepPortalItemId]; the web map's other areas stay downloaded. */
    fun purgeOldOfflineMaps(webMapId: String, keepPortalItemId: String) {
        File(getOfflineMapsDirectoryPath(webMapId)).listFiles()?.forEach { folder ->
            if (folder.path == getExistingOfflineMapDirectoryPath(webMapId, keepPortalItemId, true)) {
                if (!folder.deleteRecursively()) errorLog("Could not delete old offline map ${folder.path}")
            }
        }
    }
}
