package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

interface WordUsageRepository {
    suspend fun fetch(userId: String): Result<UserUsage>
    suspend fun save(stats: UserUsage): Result<Unit>
    suspend fun getByUserId(userId: String): Result<UserUsage>
    /** The copy on this machine, again after every change; null while there is none. */
    fun observe(userId: String): Flow<UserUsage?>
    /**
     * Takes a word count rather than a whole UserUsage, unlike save.
     */
    suspend fun update(userId: String, words: Int): Result<Unit>
}
