/*
 * Records Koin metadata for DeleteDictionaryEntryUseCase under the domain module tag, carried by
 * an empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs only the dictionary repository, with no user id input, unlike the add-entry definition.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.DeleteDictionaryEntryUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesDeleteDictionaryEntryUseCase
