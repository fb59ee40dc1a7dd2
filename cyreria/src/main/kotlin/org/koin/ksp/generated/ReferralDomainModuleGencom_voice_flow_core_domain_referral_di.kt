/*
 * Registers the referral use cases with Koin as factories. Each one is built by calling the
 * matching ReferralDomainModule function on one module instance, which all of them share within a
 * single Module value. The arguments come from get(), so each use case's parameters are resolved
 * by type from whatever other modules are loaded. A missing binding only fails when that use case
 * is first requested. The extension property below hands callers the same Module through
 * ReferralDomainModule().module.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.referral.di.ReferralDomainModule
import com.almefen.flow.core.domain.referral.usecases.ApplyReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.EnsureUserHasReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.GetReferralHistoryUseCase
import com.almefen.flow.core.domain.referral.usecases.GetUserReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.referral.usecases.RecordSkipReferralUseCase
import com.almefen.flow.core.domain.referral.usecases.ValidateReferralCodeUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per ReferralDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_referral_di_ReferralDomainModule: Module get() = module {
	// Shared by all seven factories. Because the property is a getter, every read of it builds a
	// new Module with its own instance.
	val moduleInstance = ReferralDomainModule()
	factory<GetUserReferralCodeUseCase> { moduleInstance.getUserReferralCodeUseCase(get()) } bind(GetUserReferralCodeUseCase::class)
	factory<ValidateReferralCodeUseCase> { moduleInstance.validateReferralCodeUseCase(get()) } bind(ValidateReferralCodeUseCase::class)
	factory<ApplyReferralCodeUseCase> { moduleInstance.applyReferralCodeUseCase(get()) } bind(ApplyReferralCodeUseCase::class)
	factory<GetReferralHistoryUseCase> { moduleInstance.getReferralHistoryUseCase(get()) } bind(GetReferralHistoryUseCase::class)
	// The number of get() calls must match the parameter count of each module function. Here it is
	// two, and three on the next line, so changing those signatures means changing these lines.
	factory<HasUsedReferralCodeUseCase> { moduleInstance.hasUsedReferralCodeUseCase(get(), get()) } bind(HasUsedReferralCodeUseCase::class)
	factory<EnsureUserHasReferralCodeUseCase> { moduleInstance.ensureUserHasReferralCodeUseCase(get(), get(), get()) } bind(EnsureUserHasReferralCodeUseCase::class)
	factory<RecordSkipReferralUseCase> { moduleInstance.recordSkipReferralUseCase(get()) } bind(RecordSkipReferralUseCase::class)
}

public val ReferralDomainModule.module: Module get() = com_almefen_flow_core_domain_referral_di_ReferralDomainModule
