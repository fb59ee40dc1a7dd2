/*
 * Checks CheckMonthlyQuotaUseCase through GetWordUsageUseCase for the signed-in user-1, using a
 * repository that returns one fixed UserUsage for every read. The check returns true only when
 * both pairs of counts in the usage are used up.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.GetWordUsageUseCase
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.signedInUserId
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class CheckMonthlyQuotaUseCaseTest {
    /**
     * Every read returns usage and every write succeeds without storing anything, so the result
     * depends only on the values passed in.
     */
    private fun quotaUsedUp(usage: UserUsage): Boolean = runBlocking {
        val repository = object : WordUsageRepository {
            override suspend fun fetch(userId: String) = Result.Success(usage)
            override suspend fun save(stats: UserUsage) = Result.Success(Unit)
            override suspend fun getByUserId(userId: String) = Result.Success(usage)
            override fun observe(userId: String) = kotlinx.coroutines.flow.flowOf<UserUsage?>(usage)
            override suspend fun update(userId: String, words: Int) = Result.Success(Unit)
        }
        CheckMonthlyQuotaUseCase(GetWordUsageUseCase(signedInUserId(), repository))()
    }

    @Test
    fun `dictation stops only when both monthly and earned words are used up`() {
        // The first pair, 2_000 and 1_999, leaves one word, so the result is false.
        assertEquals(false, quotaUsedUp(UserUsage("user-1", 2_000, 1_999, 0, 0, "2024-05-01")))
        // The last pair, 1_000 and 400, leaves 600 words even though 2_500 exceeds 2_000, so the
        // result is still false.
        assertEquals(false, quotaUsedUp(UserUsage("user-1", 2_000, 2_500, 1_000, 400, "2024-05-01")))
        // Both pairs are used up, 2_000 of 2_000 and 1_000 of 1_000, so the result is true.
        assertEquals(true, quotaUsedUp(UserUsage("user-1", 2_000, 2_000, 1_000, 1_000, "2024-05-01")))
    }
}
