/*
 * Records Koin metadata for AddDictionaryEntryUseCase under the domain module tag, on an empty
 * carrier class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs the user id use case and the dictionary repository, and declares no extra bound type.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.AddDictionaryEntryUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase","dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesAddDictionaryEntryUseCase
