/*
 * Reads the referral code of the user id the caller passes; a Success of null means that user has
 * none yet.
 */
package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result

class GetUserReferralCodeUseCase(
    private val referralRepository: ReferralRepository,
) {
    suspend operator fun invoke(userId: String): Result<String?> = referralRepository.getReferralCode(userId)
}
