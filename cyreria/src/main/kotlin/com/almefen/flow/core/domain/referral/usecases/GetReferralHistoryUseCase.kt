/*
 * Returns the signed-in user's referrals as the repository gives them, newest first, with no user
 * id lookup of its own.
 */
package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.referral.entities.Referral
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result

class GetReferralHistoryUseCase(
    private val referralRepository: ReferralRepository,
) {
    suspend operator fun invoke(): Result<List<Referral>> = referralRepository.getReferralHistory()
}
