/*
 * Records Koin metadata for GetDictionaryEntriesUseCase under the domain module tag, carried by an
 * empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs the user id use case and the dictionary repository, and binds no extra type.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryEntriesUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase","dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesGetDictionaryEntriesUseCase
