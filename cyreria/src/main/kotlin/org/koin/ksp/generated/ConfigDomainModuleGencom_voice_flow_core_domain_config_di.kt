/*
 * Registers the config use cases with Koin as factories. Each is built by the matching
 * ConfigDomainModule method, with its parameters resolved by type at lookup time, so each request
 * yields a new use case.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.config.di.ConfigDomainModule
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.SaveUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the other generated modules (no annotation processing in this
 * build): one factory per ConfigDomainModule function, dependencies resolved by type.
 */
public val com_almefen_flow_core_domain_config_di_ConfigDomainModule: Module get() = module {
	// One instance exists per read of the property and serves as the builder for these six
	// factories.
	val moduleInstance = ConfigDomainModule()
	factory<GetEnvConfigUseCase> { moduleInstance.getEnvConfigUseCase(get()) } bind(GetEnvConfigUseCase::class)
	factory<GetUserConfigUseCase> { moduleInstance.getUserConfigUseCase(get(), get()) } bind(GetUserConfigUseCase::class)
	factory<UpdateLocalConfigUseCase> { moduleInstance.updateLocalConfigUseCase(get(),get()) } bind(UpdateLocalConfigUseCase::class)
	// The arguments are resolved in the order of updateUserConfigUseCase's parameters; a missing
	// type fails only this lookup.
	factory<UpdateUserConfigUseCase> { moduleInstance.updateUserConfigUseCase(get(), get(), get()) } bind(UpdateUserConfigUseCase::class)
	factory<SaveUserConfigUseCase> { moduleInstance.saveUserConfigUseCase(get(), get()) } bind(SaveUserConfigUseCase::class)
	factory<GetLocalConfigUseCase> { moduleInstance.getLocalConfigUseCase(get()) } bind(GetLocalConfigUseCase::class)
}

/**
 * Returns the top-level property regardless of the receiver.
 */
public val ConfigDomainModule.module: Module get() = com_almefen_flow_core_domain_config_di_ConfigDomainModule
