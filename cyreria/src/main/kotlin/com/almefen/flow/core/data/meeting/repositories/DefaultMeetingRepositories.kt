/*
 * Holds the two meeting repositories and their JSON shapes. Notes are saved locally as one row per
 * meeting: id, user and creation time sit in columns, and every other field sits in a
 * MeetingNoteRecord encoded with the injected Json. The summary repository sends the caller's text
 * to a chat completion with a fixed system prompt asking for one JSON object. It decodes the
 * answer into MeetingSummaryDto and maps that to the domain summary. Defaults on the record and
 * DTO fields let older rows and sparse model answers decode.
 */
package com.almefen.flow.core.data.meeting.repositories

import com.almefen.flow.core.data.audio.network.api.GroqTextApi
import com.almefen.flow.core.data.audio.network.dto.ChatCompletionRequest
import com.almefen.flow.core.data.audio.network.dto.ChatMessage
import com.almefen.flow.core.data.audio.network.dto.ResponseFormat
import com.almefen.flow.core.data.database.dao.MeetingNoteDao
import com.almefen.flow.core.data.database.entity.MeetingNoteEntity
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.entities.MeetingSummary
import com.almefen.flow.core.domain.meeting.entities.SpeakerSegment
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.Result
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** What a meeting_notes row keeps as JSON, beside its id, user and time. */
@Serializable
internal data class MeetingNoteRecord(
    val title: String,
    @SerialName("raw_transcript") val rawTranscript: String,
    val summary: String? = null,
    @SerialName("action_items") val actionItems: List<String> = emptyList(),
    val segments: List<SegmentRecord> = emptyList(),
    val mode: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Double = 0.0,
    @SerialName("meeting_type") val meetingType: String? = null,
    @SerialName("key_topics") val keyTopics: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    @SerialName("follow_ups") val followUps: List<String> = emptyList(),
)

/**
 * One speaker turn inside the record. Its times are optional, and with the shared Json a null time
 * is left out of the stored JSON.
 */
@Serializable
internal data class SegmentRecord(
    val speaker: String,
    val text: String,
    @SerialName("start_time") val startTime: Double? = null,
    @SerialName("end_time") val endTime: Double? = null,
)

/** Meeting notes are kept in the database on this machine. */
class DefaultMeetingNotesRepository(
    private val meetingNoteDao: MeetingNoteDao,
    private val json: Json,
) : MeetingNotesRepository {
    /**
     * Every row's JSON is decoded. One row that fails to decode makes runSafely fail the whole
     * list rather than skip that row.
     */
    override suspend fun getMeetingNotes(userId: String): Result<List<MeetingNote>> = runSafely {
        meetingNoteDao.getByUserId(userId).map { it.toDomain() }
    }

    /**
     * A DAO or decode error becomes a failure through runSafely. A missing row becomes
     * DataNotFound.
     */
    override suspend fun getMeetingNote(id: String): Result<MeetingNote> =
        runSafely { meetingNoteDao.getById(id)?.toDomain() }.flatMap { note ->
            note?.let { Result.Success(it) } ?: Result.Failure(PersistenceError.DataNotFound)
        }

    /**
     * An upsert keyed by id: saving a note with an existing id replaces the whole row, including
     * its createdAt.
     */
    override suspend fun save(note: MeetingNote): Result<Unit> = runSafely {
        // Positional arguments that must follow MeetingNoteRecord's constructor order, from title
        // through followUps.
        val record = MeetingNoteRecord(
            note.title, note.rawTranscript, note.summary, note.actionItems,
            note.segments.map { SegmentRecord(it.speaker, it.text, it.startTime, it.endTime) },
            note.mode, note.durationSeconds, note.meetingType, note.keyTopics, note.decisions, note.followUps,
        )
        meetingNoteDao.upsert(MeetingNoteEntity(note.id, note.userId, json.encodeToString(MeetingNoteRecord.serializer(), record), note.createdAt))
    }

    override suspend fun delete(id: String): Result<Unit> = runSafely { meetingNoteDao.delete(id) }

    private fun MeetingNoteEntity.toDomain(): MeetingNote {
        // title and raw_transcript have no defaults, so a stored JSON lacking either throws and
        // fails the calling method. Every other missing key takes its default.
        val record = json.decodeFromString(MeetingNoteRecord.serializer(), noteJson)
        return MeetingNote(
            id = id, userId = userId, title = record.title, rawTranscript = record.rawTranscript, summary = record.summary,
            actionItems = record.actionItems, segments = record.segments.map { SpeakerSegment(it.speaker, it.text, it.startTime, it.endTime) },
            mode = record.mode, durationSeconds = record.durationSeconds, meetingType = record.meetingType,
            keyTopics = record.keyTopics, decisions = record.decisions, followUps = record.followUps, createdAt = createdAt,
        )
    }
}

/** The JSON object the summary prompt asks the model for. */
@Serializable
internal data class MeetingSummaryDto(
    val title: String,
    val summary: String,
    @SerialName("meeting_type") val meetingType: String? = null,
    @SerialName("action_items") val actionItems: List<String> = emptyList(),
    @SerialName("key_topics") val keyTopics: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    @SerialName("follow_ups") val followUps: List<String> = emptyList(),
)

/** Summarizes a meeting with the chat-completion API, asking for one JSON object. */
class DefaultMeetingSummaryRepository(
    private val groqTextApi: GroqTextApi,
    private val json: Json,
) : MeetingSummaryRepository {
    /**
     * The input becomes the user message unchanged, so whatever the caller joins together
     * (transcript, speaker names, notes) is all the model sees.
     */
    override suspend fun summarize(input: String): Result<MeetingSummary> = runSafely {
        val request = ChatCompletionRequest(
            groqTextApi.model,
            listOf(ChatMessage(role = "system", content = SYSTEM_PROMPT), ChatMessage(role = "user", content = input)),
            ResponseFormat("json_object"),
        )
        // Only the first choice is used; an empty choices list throws, and runSafely turns that
        // into a failure. The model's text must carry title and summary; the lists and
        // meeting_type fall back to their defaults.
        val dto = json.decodeFromString(MeetingSummaryDto.serializer(), groqTextApi.createChatCompletion(request).choices.first().message.content)
        // MeetingSummary takes actionItems before meetingType, unlike the DTO's field order, so
        // these positions must follow MeetingSummary's constructor.
        MeetingSummary(dto.title, dto.summary, dto.actionItems, dto.meetingType, dto.keyTopics, dto.decisions, dto.followUps)
    }

    private companion object {
        /**
         * The keys in this example object are the SerialNames of MeetingSummaryDto. Renaming one
         * side without the other leaves that field at its default, or fails the decode for title
         * and summary.
         */
        const val SYSTEM_PROMPT = """You summarize meetings from their transcript, the speakers' names and the notes the user wrote.
Never add anything that was not said or written. Return ONLY one JSON object, no code fences:
{
  "title": "a short title of the meeting",
  "summary": "what was discussed, in a few sentences",
  "meeting_type": "one word such as standup, planning, review, interview or call",
  "action_items": ["who does what"],
  "key_topics": ["topic"],
  "decisions": ["decision"],
  "follow_ups": ["open question or follow-up"]
}"""
    }
}
