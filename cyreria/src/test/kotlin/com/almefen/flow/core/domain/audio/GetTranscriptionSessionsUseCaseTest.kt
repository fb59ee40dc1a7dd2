/*
 * Checks how GetTranscriptionSessionsUseCase turns a DateFilter into a repository query for
 * user-1, reading the query log of FakeSessionsRepository. It also checks getTodayUtcBounds on its
 * own.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.FakeSessionsRepository
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.filters.DateFilter
import com.almefen.flow.core.domain.signedInUserId
import com.almefen.flow.core.domain.utils.getTodayUtcBounds
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * kotlin.time.Instant needs the ExperimentalTime opt-in.
 */
@OptIn(ExperimentalTime::class)
class GetTranscriptionSessionsUseCaseTest {
    private val repository = FakeSessionsRepository()
    private val getSessions = GetTranscriptionSessionsUseCase(signedInUserId(), repository)

    @Test
    fun `all sessions are read without bounds`() = runBlocking {
        // All reads every session with no start or end.
        getSessions(DateFilter.All)
        assertEquals(listOf("all:user-1"), repository.queries)
    }

    @Test
    fun `a range is sent as ISO timestamps`() = runBlocking {
        // Range bounds reach the repository as Instant text in ISO form, with Z marking UTC.
        getSessions(DateFilter.Range(Instant.parse("2024-05-01T00:00:00Z"), Instant.parse("2024-05-02T12:30:00Z")))
        assertEquals(listOf("range:user-1:2024-05-01T00:00:00Z:2024-05-02T12:30:00Z"), repository.queries)
    }

    @Test
    fun `today is the current UTC day`() = runBlocking {
        // Today asks for the bounds of the current UTC day, the same ones getTodayUtcBounds gives.
        getSessions(DateFilter.Today())
        val (start, end) = getTodayUtcBounds()
        assertEquals(listOf("range:user-1:$start:$end"), repository.queries)
    }

    @Test
    fun `the UTC day runs from midnight to the next midnight`() {
        // For one second before midnight at the end of a leap day, start is that day's midnight
        // and end is the next midnight, which falls in the next month.
        val (start, end) = getTodayUtcBounds(Instant.parse("2024-02-29T23:59:59Z"))
        assertEquals(Instant.parse("2024-02-29T00:00:00Z"), start)
        assertEquals(Instant.parse("2024-03-01T00:00:00Z"), end)
    }
}
