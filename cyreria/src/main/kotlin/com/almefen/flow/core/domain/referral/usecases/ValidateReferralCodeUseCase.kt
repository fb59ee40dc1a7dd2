/*
 * Checks a typed referral code in two steps: its shape first, then whether some user owns it.
 */
package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.ValidationError

class ValidateReferralCodeUseCase(
    private val referralRepository: ReferralRepository,
) {
    /** A code of the wrong shape fails at once with ValidationError.InvalidReferralCode. */
    suspend operator fun invoke(code: String): Result<Boolean> {
        // " abcd12 " becomes "ABCD12" and goes to the repository. "AB-12" or a 3-character code
        // fails the 4 to 16 letters-or-digits pattern.
        val normalized = normalizeReferralCode(code)
            ?: return Result.Failure(ValidationError.InvalidReferralCode)
        return referralRepository.isCodeValid(normalized)
    }
}
