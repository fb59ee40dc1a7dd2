/*
 * Records Koin metadata for MarkReleaseNotesSeenUseCase under the domain module tag, carried by an
 * empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Its four inputs are the three that HasSeenReleaseNotesUseCase needs plus the update local config
 * use case, pairing the get and update local config use cases.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.releasenotes.usecase.MarkReleaseNotesSeenUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getLocalConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase","updateLocalConfigUseCase:com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase","platformProvider:com.almefen.flow.core.domain.platform.PlatformProvider","getEnvConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase"])
public class _KSP_ComCyreRiaCoreDomainReleasenotesUsecaseMarkReleaseNotesSeenUseCase
