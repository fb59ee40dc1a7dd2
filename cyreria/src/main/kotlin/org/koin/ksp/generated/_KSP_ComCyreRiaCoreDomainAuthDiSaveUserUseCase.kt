/*
 * Records saveUserUseCase of the auth domain module (tag yp8cz), whose only dependency is the user
 * repository and which is exposed as SaveUserUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule",
    value = "com.almefen.flow.core.domain.auth.di.saveUserUseCase",
    dependencies = ["userRepository:com.almefen.flow.core.domain.auth.repositories.UserRepository"],
    binds = ["com.almefen.flow.core.domain.auth.usecases.SaveUserUseCase"]
)
class _KSP_ComCyreRiaCoreDomainAuthDiSaveUserUseCase
