/*
 * Records Koin metadata for ToggleDictionaryEntryUseCase under the domain module tag, carried by
 * an empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs only the dictionary repository and declares no bound type.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.ToggleDictionaryEntryUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesToggleDictionaryEntryUseCase
