package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.filters.DateFilter
import com.almefen.flow.core.domain.values.Result

class CountTranscribedWordsUseCase(
    private val getTranscriptionSessionsUseCase: GetTranscriptionSessionsUseCase,
    private val transcriptionSessionsRepository: TranscriptionSessionsRepository,
) {
    /**
     * Words dictated in the sessions the filter keeps. A session without a stored count is counted
     * from its text.
     */
    suspend operator fun invoke(filter: DateFilter = DateFilter.All): Result<Int> =
        getTranscriptionSessionsUseCase(filter).map { sessions ->
            sessions.sumOf { it.words ?: countWords(it.originalText) }
        }
}
