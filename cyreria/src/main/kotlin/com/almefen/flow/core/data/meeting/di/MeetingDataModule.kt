/*
 * Wires the meeting feature. The notes repository stores meetings through the meeting-note DAO of
 * the single database. The summary repository calls GroqTextApi. Both use the shared Json
 * instance, so its lenient decoding and null handling apply to stored notes and to model answers
 * alike.
 */
package com.almefen.flow.core.data.meeting.di

import com.almefen.flow.core.data.audio.network.api.GroqTextApi
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.meeting.repositories.DefaultMeetingNotesRepository
import com.almefen.flow.core.data.meeting.repositories.DefaultMeetingSummaryRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import kotlinx.serialization.json.Json
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class MeetingDataModule {
    @Factory
    fun meetingNotesRepository(database: AppDatabase, json: Json): MeetingNotesRepository =
        DefaultMeetingNotesRepository(database.getMeetingNoteDao(), json)

    @Factory
    fun meetingSummaryRepository(groqTextApi: GroqTextApi, json: Json): MeetingSummaryRepository =
        DefaultMeetingSummaryRepository(groqTextApi, json)
}
