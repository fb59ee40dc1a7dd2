/*
 * Creates a ReferralViewModel for Koin from eight dependencies resolved from the scope. These are
 * the user id use case, five referral use cases, the shared error reporter and the error handling
 * factory.
 */
package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.referral.usecases.ApplyReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.GetReferralHistoryUseCase
import com.almefen.flow.core.domain.referral.usecases.GetUserReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.RecordSkipReferralUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.referral.ReferralViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReferralViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Lookups run on every invoke. Each dependency's Koin lifetime, whether a shared single or a
     * new factory instance, decides whether view models built here share it.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return ReferralViewModel(
            getUserIdUseCase = scope.get<GetUserIdUseCase>(),
            getUserReferralCodeUseCase = scope.get<GetUserReferralCodeUseCase>(),
            applyReferralCodeUseCase = scope.get<ApplyReferralCodeUseCase>(),
            getReferralHistoryUseCase = scope.get<GetReferralHistoryUseCase>(),
            hasUsedReferralCodeUseCase = scope.get<HasUsedReferralCodeUseCase>(),
            recordSkipReferralUseCase = scope.get<RecordSkipReferralUseCase>(),
            errorReporter = scope.get<ErrorReporter>(),
            errorHandlerFactory = scope.get<ErrorHandlingFactory>()
        )
    }
}
