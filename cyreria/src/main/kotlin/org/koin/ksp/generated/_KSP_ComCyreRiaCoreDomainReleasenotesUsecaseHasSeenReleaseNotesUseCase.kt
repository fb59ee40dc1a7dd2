/*
 * Records Koin metadata for HasSeenReleaseNotesUseCase under the domain module tag, carried by an
 * empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs the local config use case rather than the release notes repository, plus the platform
 * provider and the environment config use case.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.releasenotes.usecase.HasSeenReleaseNotesUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getLocalConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase","platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider","getEnvConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase"])
public class _KSP_ComCyreRiaCoreDomainReleasenotesUsecaseHasSeenReleaseNotesUseCase
