/*
 * Records Koin metadata for UpdateDictionaryEntryUseCase under the domain module tag, carried by
 * an empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Like the delete and toggle definitions, needs only the dictionary repository.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.UpdateDictionaryEntryUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesUpdateDictionaryEntryUseCase
