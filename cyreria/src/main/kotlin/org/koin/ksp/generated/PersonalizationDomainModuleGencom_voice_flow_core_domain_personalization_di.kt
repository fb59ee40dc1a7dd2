package org.koin.ksp.generated

import com.almefen.flow.core.domain.personalization.di.PersonalizationDomainModule
import com.almefen.flow.core.domain.personalization.usecase.LearnFromOutputUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build).
 */
public val com_almefen_flow_core_domain_personalization_di_PersonalizationDomainModule: Module get() = module {
	val moduleInstance = PersonalizationDomainModule()
	factory<LearnFromOutputUseCase> { moduleInstance.learnFromOutputUseCase(get(), get()) } bind(LearnFromOutputUseCase::class)
}

public val PersonalizationDomainModule.module: Module get() = com_almefen_flow_core_domain_personalization_di_PersonalizationDomainModule
