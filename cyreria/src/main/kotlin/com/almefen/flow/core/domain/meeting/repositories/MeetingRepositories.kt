package com.almefen.flow.core.domain.meeting.repositories

import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.entities.MeetingSummary
import com.almefen.flow.core.domain.values.Result

interface MeetingNotesRepository {
    /** The user's meeting notes, newest first. */
    suspend fun getMeetingNotes(userId: String): Result<List<MeetingNote>>

    /** PersistenceError.DataNotFound when there is no note [id]. */
    suspend fun getMeetingNote(id: String): Result<MeetingNote>

    suspend fun save(note: MeetingNote): Result<Unit>

    suspend fun delete(id: String): Result<Unit>
}

/** Asks the AI for a summary of a meeting, given as the text PrepareMeetingSummaryInputUseCase builds. */
interface MeetingSummaryRepository {
    suspend fun summarize(input: String): Result<MeetingSummary>
}
