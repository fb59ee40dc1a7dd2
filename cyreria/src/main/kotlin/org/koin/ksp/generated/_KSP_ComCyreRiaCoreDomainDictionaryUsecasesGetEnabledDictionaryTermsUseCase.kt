/*
 * Records Koin metadata for GetEnabledDictionaryTermsUseCase, which streamTranscriptionManager
 * lists as an input, carried by an empty class.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Takes the same two inputs as the add, get-entries and replacements definitions: the user id use
 * case and the dictionary repository.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.GetEnabledDictionaryTermsUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase","dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesGetEnabledDictionaryTermsUseCase
