package com.almefen.flow.core.domain.referral.usecases

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.values.Result
import kotlin.random.Random

class EnsureUserHasReferralCodeUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val authRepository: AuthRepository,
    private val referralRepository: ReferralRepository,
    private val random: Random = Random.Default,
) {
    /**
     * Gives a user without a code one: up to four letters of the e-mail name followed by random
     * characters, e.g. "ANNA7KQ2" for anna@example.com.
     */
    suspend operator fun invoke(): Result<Unit> =
        getUserIdUseCase().flatMap { userId ->
            referralRepository.getReferralCode(userId).flatMap { existing ->
                if (existing != null) {
                    Result.Success(Unit)
                } else {
                    authRepository.getCurrentUser().flatMap { info ->
                        referralRepository.createReferralCode(userId, newCode(info.email))
                    }
                }
            }
        }

    private fun newCode(email: String?): String {
        val prefix = email.orEmpty().substringBefore('@').filter { it.isLetter() && it.code < 128 }
            .take(PREFIX_LENGTH).uppercase()
        val suffix = (1..CODE_LENGTH - prefix.length).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }
        return prefix + suffix.joinToString("")
    }

    private companion object {
        const val PREFIX_LENGTH = 4
        const val CODE_LENGTH = 8
        /** No 0/O or 1/I, which are easily mistaken for each other. */
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}
