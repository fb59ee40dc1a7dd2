/*
 * Records Koin metadata for HasAvailableCurrentReleaseNotesUseCase under the domain module tag,
 * carried by an empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Depends on GetCurrentReleaseNotesUseCase, so that definition must also be registered, together
 * with the environment config use case.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.releasenotes.usecase.HasAvailableCurrentReleaseNotesUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getCurrentReleaseNotesUseCase:com.almefen.flow.core.domain.releasenotes.usecase.GetCurrentReleaseNotesUseCase","getEnvConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase"])
public class _KSP_ComCyreRiaCoreDomainReleasenotesUsecaseHasAvailableCurrentReleaseNotesUseCase
