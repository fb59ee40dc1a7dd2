/*
 * Returns the offered languages exactly as the language repository supplies them.
 */
package com.almefen.flow.core.domain.language.usecase

import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.values.Result

class GetLanguagesUseCase(private val languagesRepository: LanguageRepository) {
    /**
     * No filtering or sorting happens here; the repository's order and any failure pass through.
     */
    suspend operator fun invoke(): Result<List<Language>> = languagesRepository.getAll()
}
