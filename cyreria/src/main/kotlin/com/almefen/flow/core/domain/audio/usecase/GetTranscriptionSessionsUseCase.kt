/*
 * Fetches the current user's transcription sessions, narrowed by a date filter. The user id is
 * resolved first, and a failure there ends the call before any repository access. The filter then
 * chooses one of three helpers that differ only in the date bounds they pass to the repository:
 * none, today in UTC, or a caller-given range. Bounds are passed as the `toString()` forms of
 * `Instant` values.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.filters.DateFilter
import com.almefen.flow.core.domain.utils.getTodayUtcBounds
import com.almefen.flow.core.domain.values.Result
import kotlin.time.Instant

class GetTranscriptionSessionsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val transcriptionSessionsRepository: TranscriptionSessionsRepository
) {
    suspend operator fun invoke(
        filter: DateFilter = DateFilter.All
    ): Result<List<TranscriptionSession>> {
        // Returns the id failure directly, so the repository is never queried without a user id.
        val userId = when (val userIdResult = getUserIdUseCase()) {
            is Result.Failure -> return userIdResult
            is Result.Success -> userIdResult.data
        }

        // The `when` covers every DateFilter case the code handles; adding a new filter subtype
        // means adding a branch here.
        return when (filter) {
            is DateFilter.All -> getAll(userId)
            is DateFilter.Today -> getToday(userId)
            is DateFilter.Range -> getRange(userId, filter.from, filter.to)
        }
    }

    /**
     * No start or end date is passed, so what the repository returns without bounds decides the
     * result.
     */
    private suspend fun getAll(userId: String): Result<List<TranscriptionSession>> =
        transcriptionSessionsRepository.get(userId = userId)

    private suspend fun getToday(userId: String): Result<List<TranscriptionSession>> {
        // The bounds come from `getTodayUtcBounds`, so "today" is the UTC day, not the device's
        // local day.
        val (todayStart, todayEnd) = getTodayUtcBounds()

        return transcriptionSessionsRepository.get(
            userId = userId,
            startDate = todayStart.toString(),
            endDate = todayEnd.toString()
        )
    }

    /**
     * `from` and `to` are forwarded as given, without reordering or clamping.
     */
    private suspend fun getRange(
        userId: String,
        from: Instant,
        to: Instant
    ): Result<List<TranscriptionSession>> =
        transcriptionSessionsRepository.get(
            userId = userId,
            startDate = from.toString(),
            endDate = to.toString()
        )
}
