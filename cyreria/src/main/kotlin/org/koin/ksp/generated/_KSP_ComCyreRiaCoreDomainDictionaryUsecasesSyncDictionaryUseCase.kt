/*
 * Records Koin metadata for SyncDictionaryUseCase under the domain module tag, carried by an empty
 * class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Binds Synchronizable, so requests for that type can resolve to this use case; its inputs are the
 * user id use case and the dictionary repository.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.SyncDictionaryUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase","dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"], binds = ["com.almefen.flow.core.domain.sync.Synchronizable"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesSyncDictionaryUseCase
