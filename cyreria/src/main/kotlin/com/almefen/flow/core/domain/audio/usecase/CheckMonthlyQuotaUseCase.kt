package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.values.Result

/**
 * True when the user has no words left this month, monthly and earned words together. When the
 * usage cannot be read, dictation is not blocked.
 */
class CheckMonthlyQuotaUseCase(
    private val getWordUsageUseCase: GetWordUsageUseCase,
) {
    suspend operator fun invoke(): Boolean = when (val usage = getWordUsageUseCase()) {
        is Result.Success -> usage.data.remainingWords <= 0
        is Result.Failure -> false
    }
}
