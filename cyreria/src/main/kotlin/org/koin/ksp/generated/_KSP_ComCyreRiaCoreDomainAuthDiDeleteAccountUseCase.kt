/*
 * Records that the auth module's deleteAccountUseCase definition needs an AuthRepository, passed
 * as authRepository, and is bound as DeleteAccountUseCase.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.auth.di.deleteAccountUseCase", moduleTagId = "yp8cz:ComCyreRiaCoreDomainAuthDiAuthDomainModule", dependencies = ["authRepository:com.almefen.flow.core.domain.auth.repositories.AuthRepository"], binds = ["com.almefen.flow.core.domain.auth.usecases.DeleteAccountUseCase"])
public class _KSP_ComCyreRiaCoreDomainAuthDiDeleteAccountUseCase
