package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.values.Result

interface WordUsageRepository {
    suspend fun fetch(userId: String): Result<UserUsage>
    suspend fun save(stats: UserUsage): Result<Unit>
    suspend fun getByUserId(userId: String): Result<UserUsage>
    /**
     * Takes a word count rather than a whole UserUsage, unlike save.
     */
    suspend fun update(userId: String, words: Int): Result<Unit>
}
