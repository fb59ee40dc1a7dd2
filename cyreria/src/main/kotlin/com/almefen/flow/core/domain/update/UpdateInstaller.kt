package com.almefen.flow.core.domain.update

import com.almefen.flow.core.domain.values.Result

/**
 * Starts the system installer for a downloaded update.
 */
interface UpdateInstaller {
    suspend fun installUpdate(path: String): Result<Unit>
}
