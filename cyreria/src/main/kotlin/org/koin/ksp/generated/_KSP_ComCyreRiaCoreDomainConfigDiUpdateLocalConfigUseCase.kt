/*
 * Records the config module's updateLocalConfigUseCase definition, bound as
 * UpdateLocalConfigUseCase and depending only on a ConfigRepository named configRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.config.di.updateLocalConfigUseCase", moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule", dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"], binds = ["com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase"])
public class _KSP_ComCyreRiaCoreDomainConfigDiUpdateLocalConfigUseCase
