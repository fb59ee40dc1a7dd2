/*
 * Registers the referral use cases with Koin as factories, so each injection builds a new
 * instance. Five of them take only ReferralRepository. HasUsedReferralCodeUseCase and
 * EnsureUserHasReferralCodeUseCase also need GetUserIdUseCase to look up the signed-in user, and
 * only EnsureUserHasReferralCodeUseCase needs AuthRepository, for the e-mail that its new code
 * starts with.
 */
package com.almefen.flow.core.domain.referral.di

import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.referral.usecases.ApplyReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.GetReferralHistoryUseCase
import com.almefen.flow.core.domain.referral.usecases.GetUserReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.RecordSkipReferralUseCase
import com.almefen.flow.core.domain.referral.usecases.ValidateReferralCodeUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class ReferralDomainModule {
    /**
     * The user id is passed in on each call rather than looked up.
     */
    @Factory
    fun getUserReferralCodeUseCase(referralRepository: ReferralRepository) =
        GetUserReferralCodeUseCase(referralRepository)

    @Factory
    fun validateReferralCodeUseCase(referralRepository: ReferralRepository) =
        ValidateReferralCodeUseCase(referralRepository)

    @Factory
    fun applyReferralCodeUseCase(referralRepository: ReferralRepository) =
        ApplyReferralCodeUseCase(referralRepository)

    @Factory
    fun getReferralHistoryUseCase(referralRepository: ReferralRepository) =
        GetReferralHistoryUseCase(referralRepository)

    @Factory
    fun hasUsedReferralCodeUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        referralRepository: ReferralRepository,
    ) = HasUsedReferralCodeUseCase(getUserIdUseCase, referralRepository)

    /**
     * The use case is built without a Random argument, so it falls back to Random.Default.
     */
    @Factory
    fun ensureUserHasReferralCodeUseCase(
        getUserIdUseCase: GetUserIdUseCase,
        authRepository: AuthRepository,
        referralRepository: ReferralRepository,
    ) = EnsureUserHasReferralCodeUseCase(getUserIdUseCase, authRepository, referralRepository)

    @Factory
    fun recordSkipReferralUseCase(referralRepository: ReferralRepository) =
        RecordSkipReferralUseCase(referralRepository)
}
