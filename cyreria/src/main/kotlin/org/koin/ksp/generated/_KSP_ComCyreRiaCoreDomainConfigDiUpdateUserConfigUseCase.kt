/*
 * Records the config module's updateUserConfigUseCase definition, bound as
 * UpdateUserConfigUseCase. It depends on three entries: the user-config getter use case, the user
 * getter use case from the auth domain, and a UserRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.config.di.updateUserConfigUseCase", moduleTagId = "ylc601:ComCyreRiaCoreDomainConfigDiConfigDomainModule", dependencies = ["getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase", "getUserUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserUseCase", "userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"], binds = ["com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase"])
public class _KSP_ComCyreRiaCoreDomainConfigDiUpdateUserConfigUseCase
