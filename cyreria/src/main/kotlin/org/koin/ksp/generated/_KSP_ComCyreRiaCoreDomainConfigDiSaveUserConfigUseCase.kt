/*
 * Records saveUserConfigUseCase of the config domain module, which draws on the auth module's user
 * use case and user repository, so this config definition needs auth definitions to be present.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule",
    value = "com.almefen.flow.core.domain.config.di.saveUserConfigUseCase",
    dependencies = ["getUserUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserUseCase", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"],
    binds = ["com.almefen.flow.core.domain.config.usecase.SaveUserConfigUseCase"]
)
class _KSP_ComCyreRiaCoreDomainConfigDiSaveUserConfigUseCase
