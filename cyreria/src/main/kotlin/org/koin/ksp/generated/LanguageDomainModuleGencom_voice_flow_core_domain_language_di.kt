package org.koin.ksp.generated

import com.almefen.flow.core.domain.language.di.LanguageDomainModule
import com.almefen.flow.core.domain.language.usecase.GetLanguagesUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per LanguageDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_language_di_LanguageDomainModule: Module get() = module {
	val moduleInstance = LanguageDomainModule()
	factory<GetLanguagesUseCase> { moduleInstance.getLanguagesUseCase(get()) } bind(GetLanguagesUseCase::class)
}

public val LanguageDomainModule.module: Module get() = com_almefen_flow_core_domain_language_di_LanguageDomainModule
