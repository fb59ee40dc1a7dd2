/*
 * Records one Koin definition, enhanceTranscriptionUseCase, as metadata on an empty class that
 * exists only to carry the annotation. The definition sits under the audio domain module tag and
 * needs seven inputs, from the AI text repository through to dictionary replacements.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Each dependencies entry reads name:type, with the parameter name kept as written. The binds
 * entry adds EnhanceTranscriptionUseCase as a type that this definition answers to.
 */
@MetaDefinition(value = "com.almefen.flow.core.domain.audio.di.enhanceTranscriptionUseCase", moduleTagId = "fke85j:ComCyreRiaCoreDomainAudioDiAudioDomainModule", dependencies = ["AITextRepository:com.almefen.flow.core.domain.audio.repository.AITextRepository","getLocalConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase","getUserConfigUseCase:com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase","generatePromptUseCase:com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase","learnFromOutputUseCase:com.almefen.flow.core.domain.personalization.usecase.LearnFromOutputUseCase","getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase","getDictionaryReplacementsUseCase:com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase"], binds = ["com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase"])
public class _KSP_ComCyreRiaCoreDomainAudioDiEnhanceTranscriptionUseCase
