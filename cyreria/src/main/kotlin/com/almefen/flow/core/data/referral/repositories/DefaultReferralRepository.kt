/*
 * Adapts ReferralApi to the domain ReferralRepository. Each call is wrapped in runSafely, so
 * thrown failures come back as Result values instead of propagating. Only applyReferralCode sorts
 * server refusals itself. The history and used-code queries reshape or combine the API's answers.
 */
package com.almefen.flow.core.data.referral.repositories

import com.almefen.flow.core.data.referral.network.api.ReferralApi
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.referral.entities.Referral
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError
import io.github.jan.supabase.exceptions.RestException

class DefaultReferralRepository(
    private val referralApi: ReferralApi,
) : ReferralRepository {
    override suspend fun getReferralCode(userId: String): Result<String?> = runSafely { referralApi.getCode(userId) }

    override suspend fun createReferralCode(userId: String, code: String): Result<Unit> =
        runSafely { referralApi.createCode(userId, code) }

    override suspend fun isCodeValid(code: String): Result<Boolean> = runSafely { referralApi.codeExists(code) }

    /** A code the server refuses (unknown, the user's own, one already applied) is an invalid code, not a server error. */
    override suspend fun applyReferralCode(code: String): Result<Unit> = runSafely {
        try {
            referralApi.applyCode(code)
        } catch (e: RestException) {
            // Rethrows anything outside 400–499 and also 401, so a missing or expired session
            // reaches runSafely as an error. For example, 409 becomes InvalidReferralCode, while
            // 401 and 500 do not.
            if (e.statusCode !in 400..499 || e.statusCode == 401) throw e
            // Returns from applyReferralCode itself, so this Failure is the method's result as it
            // stands.
            return Result.Failure(ValidationError.InvalidReferralCode)
        }
    }

    override suspend fun getReferralHistory(): Result<List<Referral>> = runSafely {
        referralApi.getHistory().map {
            Referral(id = it.id, referredEmail = it.referredEmail, rewardWords = it.rewardWords, createdAt = it.createdAt.toTimeMillis())
        }
    }

    override suspend fun hasUsedReferralCode(userId: String): Result<Boolean> = runSafely {
        // Short-circuits: a referred user costs one query, and only otherwise is the skips table
        // checked; true means the user was referred or chose to skip.
        referralApi.wasReferred(userId) || referralApi.hasSkipped(userId)
    }

    override suspend fun recordSkip(): Result<Unit> = runSafely { referralApi.recordSkip() }
}
