/*
 * Gives Koin a way to build a ReferralViewModel: invoke resolves the user-id use case, five
 * referral use cases and the two error-handling collaborators from the scope and forwards them to
 * the constructor. The params argument is accepted only to match the Function2 signature and is
 * not used, so every input must be registered in the scope.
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

/**
 * Definition for [ReferralViewModel].
 */
class ReferralViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * If any of the eight lookups has no matching definition, Koin throws before the constructor
     * runs, and the failure surfaces wherever the view model is requested.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val getUserIdUseCase = scope.get<GetUserIdUseCase>()
        val getUserReferralCodeUseCase = scope.get<GetUserReferralCodeUseCase>()
        val applyReferralCodeUseCase = scope.get<ApplyReferralCodeUseCase>()
        val getReferralHistoryUseCase = scope.get<GetReferralHistoryUseCase>()
        val hasUsedReferralCodeUseCase = scope.get<HasUsedReferralCodeUseCase>()
        val recordSkipReferralUseCase = scope.get<RecordSkipReferralUseCase>()
        val errorReporter = scope.get<ErrorReporter>()
        val errorHandlingFactory = scope.get<ErrorHandlingFactory>()

        // This order must mirror the constructor's parameter order because the arguments are not
        // named.
        return ReferralViewModel(
            getUserIdUseCase,
            getUserReferralCodeUseCase,
            applyReferralCodeUseCase,
            getReferralHistoryUseCase,
            hasUsedReferralCodeUseCase,
            recordSkipReferralUseCase,
            errorReporter,
            errorHandlingFactory
        )
    }
}
