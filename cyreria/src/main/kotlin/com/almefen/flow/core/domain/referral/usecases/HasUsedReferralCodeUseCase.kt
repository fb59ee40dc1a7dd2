/*
 * Resolves the signed-in user's id, then inside flatMap asks whether that user has entered a
 * referral code or skipped the step.
 */
package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result

class HasUsedReferralCodeUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val referralRepository: ReferralRepository,
) {
    suspend operator fun invoke(): Result<Boolean> =
        getUserIdUseCase().flatMap { userId -> referralRepository.hasUsedReferralCode(userId) }
}
