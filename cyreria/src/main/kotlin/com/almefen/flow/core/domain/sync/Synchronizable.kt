package com.almefen.flow.core.domain.sync

import com.almefen.flow.core.domain.values.Result

/**
 * Something that brings the signed-in user's local copy in line with the server.
 */
interface Synchronizable {
    suspend fun sync(): Result<Unit>
}
