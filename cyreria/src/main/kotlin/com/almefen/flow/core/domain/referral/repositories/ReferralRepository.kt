package com.almefen.flow.core.domain.referral.repositories

import com.almefen.flow.core.domain.referral.entities.Referral
import com.almefen.flow.core.domain.values.Result

interface ReferralRepository {
    /** The code others can enter to be referred by [userId], or null when it has none yet. */
    suspend fun getReferralCode(userId: String): Result<String?>

    suspend fun createReferralCode(userId: String, code: String): Result<Unit>

    /** Whether [code] belongs to some user. */
    suspend fun isCodeValid(code: String): Result<Boolean>

    /** Records that the signed-in user was referred with [code]. */
    suspend fun applyReferralCode(code: String): Result<Unit>

    /** The signed-in user's referrals, newest first. */
    suspend fun getReferralHistory(): Result<List<Referral>>

    /** Whether [userId] has entered a code or chose to skip the step. */
    suspend fun hasUsedReferralCode(userId: String): Result<Boolean>

    /** Records that the signed-in user skipped entering a code. */
    suspend fun recordSkip(): Result<Unit>
}
