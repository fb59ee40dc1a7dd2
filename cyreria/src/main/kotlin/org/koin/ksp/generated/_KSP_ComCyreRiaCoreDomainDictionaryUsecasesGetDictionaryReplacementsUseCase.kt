/*
 * Records Koin metadata for GetDictionaryReplacementsUseCase, the domain module definition that
 * enhanceTranscriptionUseCase lists as one of its inputs.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Needs the user id use case and the dictionary repository, so both must be registered for it to
 * resolve.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase","dictionaryRepository:com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository"])
public class _KSP_ComCyreRiaCoreDomainDictionaryUsecasesGetDictionaryReplacementsUseCase
