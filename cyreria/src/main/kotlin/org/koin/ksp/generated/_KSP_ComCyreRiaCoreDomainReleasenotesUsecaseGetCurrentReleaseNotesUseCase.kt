/*
 * Records Koin metadata for GetCurrentReleaseNotesUseCase under the domain module tag, carried by
 * an empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs the release notes repository, the platform provider and the environment config use case;
 * HasAvailableCurrentReleaseNotesUseCase in turn lists this definition as an input.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.releasenotes.usecase.GetCurrentReleaseNotesUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["releaseNotesRepository:com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotesRepository","platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider","getEnvConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase"])
public class _KSP_ComCyreRiaCoreDomainReleasenotesUsecaseGetCurrentReleaseNotesUseCase
