package com.almefen.flow.core.domain.update

import com.almefen.flow.core.domain.values.Result

interface UpdateRepository {
    /** Success with null when [currentVersion] is the newest. */
    suspend fun checkForUpdates(currentVersion: String): Result<UpdateInfo?>

    /** Downloads to a temporary file and gives its path; [onProgress] gets bytes so far and the total. */
    suspend fun downloadUpdate(
        url: String,
        expectedSize: Long?,
        onProgress: (bytesDownloaded: Long, totalBytes: Long?) -> Unit,
    ): Result<String?>
}
