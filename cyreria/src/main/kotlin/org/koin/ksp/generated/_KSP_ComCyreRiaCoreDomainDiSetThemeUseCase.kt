/*
 * Records that the definition named setThemeUseCase is bound as SaveThemeUseCase, not under a type
 * matching its name, and needs a ConfigRepository.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.di.setThemeUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["configRepository:com.almefen.flow.core.domain.config.repository.ConfigRepository"], binds = ["com.almefen.flow.core.domain.theme.SaveThemeUseCase"])
public class _KSP_ComCyreRiaCoreDomainDiSetThemeUseCase
