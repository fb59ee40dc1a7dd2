/*
 * Koin module that builds a new LearnFromOutputUseCase on each injection, wired with the
 * GetUserIdUseCase and PersonalizationRepository found in the Koin graph.
 */
package com.almefen.flow.core.domain.personalization.di

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.personalization.usecase.LearnFromOutputUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class PersonalizationDomainModule {
    @Factory
    fun learnFromOutputUseCase(getUserIdUseCase: GetUserIdUseCase, repository: PersonalizationRepository) =
        LearnFromOutputUseCase(getUserIdUseCase, repository)
}
