package com.almefen.flow.core.domain.language.repository

import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.core.domain.values.Result

interface LanguageRepository {
    /** Every language the program offers, in display order. */
    suspend fun getAll(): Result<List<Language>>
}
