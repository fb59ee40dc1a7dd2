/*
 * Checks the transcription statistics use cases against in-memory fakes. Figures taken from
 * sessions (speed, word count, first date) are read through GetTranscriptionSessionsUseCase.
 * Running totals are written by UpdateTranscriptionStatsUseCase and copied by
 * SyncTranscriptionStatsUseCase between the local and remote sides of FakeStatsRepository. Each
 * figure test hands the same fake to both the session lookup and the use case, so what is seeded
 * is exactly what is read.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.FakeSessionsRepository
import com.almefen.flow.core.domain.FakeStatsRepository
import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.audio.usecase.CountTranscribedWordsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetFirstTranscriptionDateUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionSessionsUseCase
import com.almefen.flow.core.domain.audio.usecase.GetTranscriptionWpmUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase
import com.almefen.flow.core.domain.session
import com.almefen.flow.core.domain.signedInUserId
import com.almefen.flow.core.domain.signedOutUserId
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class TranscriptionStatsTest {
    /**
     * Binds the session lookup to the signed-in test user; the signed-out test builds its own
     * lookup instead.
     */
    private fun sessions(repository: FakeSessionsRepository) = GetTranscriptionSessionsUseCase(signedInUserId(), repository)

    @Test
    fun `wpm is words over spoken minutes across all sessions, missing values counting as zero`() = runBlocking {
        // Session a gives 200 words in 60 s, b gives 100 words in 60 s, and c has neither. That is
        // 300 words over 120 s, two minutes, which gives the expected 150 wpm, so c adds zero to
        // both sums.
        val repository = FakeSessionsRepository(
            listOf(session("a", words = 200, duration = 60.0), session("b", words = 100, duration = 60.0), session("c")),
        )

        val wpm = GetTranscriptionWpmUseCase(sessions(repository), repository)()

        assertEquals(Result.Success(150.0), wpm)
    }

    @Test
    fun `wpm is zero without recorded audio`() = runBlocking {
        // Words with no duration leave zero total seconds, and the expected answer is 0.0, not the
        // quotient of a division by zero.
        val repository = FakeSessionsRepository(listOf(session("a", words = 50)))

        assertEquals(Result.Success(0.0), GetTranscriptionWpmUseCase(sessions(repository), repository)())
    }

    @Test
    fun `statistics need a signed-in user`() = runBlocking {
        val repository = FakeSessionsRepository(listOf(session("a", words = 50, duration = 10.0)))
        val getSessions = GetTranscriptionSessionsUseCase(signedOutUserId(), repository)

        assertEquals(Result.Failure(AuthError.UserNotLoggedIn), GetTranscriptionWpmUseCase(getSessions, repository)())
        // The empty query log shows the signed-in check fails before the repository is read at
        // all.
        assertEquals(emptyList(), repository.queries)
    }

    @Test
    fun `word count uses the stored count and counts the text of sessions without one`() = runBlocking {
        // Session a keeps its stored 7. Session b's text splits on runs of spaces and tabs,
        // ignoring the ends, into 4 words. Session c has neither and counts 0, so the total is 7 +
        // 4 + 0 = 11.
        val repository = FakeSessionsRepository(
            listOf(session("a", words = 7), session("b", text = "  send the  report\ttoday "), session("c")),
        )

        assertEquals(Result.Success(11), CountTranscribedWordsUseCase(sessions(repository), repository)())
    }

    @Test
    fun `first transcription date is the earliest session, zero without sessions`() = runBlocking {
        // Sessions are listed latest first, so the answer must come from comparing createdAt
        // values, not from list order.
        val repository = FakeSessionsRepository(listOf(session("a", createdAt = 500), session("b", createdAt = 200)))
        val useCase = GetFirstTranscriptionDateUseCase(sessions(repository), repository)

        assertEquals(Result.Success(200L), useCase())
        // The same use case is called again after the list is swapped, so the 0 shows no earlier
        // result is held over.
        repository.sessions = emptyList()
        assertEquals(Result.Success(0L), useCase())
    }

    @Test
    fun `a recording adds to the running speed and to the time saved against typing`() = runBlocking {
        // 120 words already spoken at 60 wpm (two minutes); now 80 words in 60 seconds.
        val stats = FakeStatsRepository(local = TranscriptionStats("user-1", words = 120, wpm = 60.0, timeSaved = 10))
        val userId = signedInUserId()
        // The update is given a sync built on the same stats fake, and the test expects its change
        // on the remote copy as well as the local one.
        val update = UpdateTranscriptionStatsUseCase(userId, SyncTranscriptionStatsUseCase(userId, stats), stats)

        assertEquals(Result.Success(Unit), update(words = 80, durationSeconds = 60.0))

        // 200 words in 180 s; typing 80 words at 40 wpm takes 120 s, 60 s more than speaking.
        val expected = TranscriptionStats("user-1", words = 200, wpm = 200 / 180.0 * 60, timeSaved = 70)
        assertEquals(expected, stats.local)
        assertEquals(expected, stats.remote)
    }

    @Test
    fun `speaking slower than typing saves no time`() = runBlocking {
        val stats = FakeStatsRepository()
        val userId = signedInUserId()
        val update = UpdateTranscriptionStatsUseCase(userId, SyncTranscriptionStatsUseCase(userId, stats), stats)

        // Ten words in 60 s is 10 wpm. Typing them at 40 wpm would take 15 s, 45 s less than
        // speaking, and the saving is held at 0 rather than going negative.
        update(words = 10, durationSeconds = 60.0)

        assertEquals(TranscriptionStats("user-1", words = 10, wpm = 10.0, timeSaved = 0), stats.local)
    }

    @Test
    fun `sync fetches the server totals onto a machine that has none`() = runBlocking {
        val remote = TranscriptionStats("user-1", words = 5, wpm = 30.0, timeSaved = 2)
        val stats = FakeStatsRepository(remote = remote)

        // The fake starts with server totals only, and a sync is expected to copy them down
        // unchanged.
        SyncTranscriptionStatsUseCase(signedInUserId(), stats).sync()

        assertEquals(remote, stats.local)
    }
}
