/*
 * Records through the repository that the signed-in user skipped entering a referral code.
 */
package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result

class RecordSkipReferralUseCase(
    private val referralRepository: ReferralRepository,
) {
    suspend operator fun invoke(): Result<Unit> = referralRepository.recordSkip()
}
