/*
 * Koin module that registers the language use case so it can be injected.
 */
package com.almefen.flow.core.domain.language.di

import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.language.usecase.GetLanguagesUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class LanguageDomainModule {
    /**
     * Builds a fresh GetLanguagesUseCase on every request, using the LanguageRepository bound
     * elsewhere in the graph.
     */
    @Factory
    fun getLanguagesUseCase(languagesRepository: LanguageRepository) = GetLanguagesUseCase(languagesRepository)
}
