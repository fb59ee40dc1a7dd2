/*
 * Normalizes the typed code and, when it has the shape of a code, records through the repository
 * that the signed-in user was referred with it. Otherwise it fails with
 * ValidationError.InvalidReferralCode and makes no repository call.
 */
package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError

class ApplyReferralCodeUseCase(
    private val referralRepository: ReferralRepository,
) {
    suspend operator fun invoke(code: String): Result<Unit> {
        val normalized = normalizeReferralCode(code)
            ?: return Result.Failure(ValidationError.InvalidReferralCode)
        return referralRepository.applyReferralCode(normalized)
    }
}
