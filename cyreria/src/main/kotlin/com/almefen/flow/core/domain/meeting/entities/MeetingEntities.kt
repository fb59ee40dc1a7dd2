package com.almefen.flow.core.domain.meeting.entities

/** One stretch of a meeting spoken by one speaker; times in seconds from the start, when known. */
data class SpeakerSegment(
    val speaker: String,
    val text: String,
    val startTime: Double? = null,
    val endTime: Double? = null,
)

/** What the AI made of a meeting. */
data class MeetingSummary(
    val title: String,
    val summary: String,
    val actionItems: List<String> = emptyList(),
    val meetingType: String? = null,
    val keyTopics: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val followUps: List<String> = emptyList(),
)

/**
 * A saved meeting: its transcript, the AI summary when there is one, and [mode], the meeting app
 * it was recorded from, when known. [createdAt] is epoch milliseconds.
 */
data class MeetingNote(
    val id: String,
    val userId: String,
    val title: String,
    val rawTranscript: String,
    val summary: String?,
    val actionItems: List<String>,
    val segments: List<SpeakerSegment>,
    val mode: String?,
    val durationSeconds: Double,
    val meetingType: String?,
    val keyTopics: List<String>,
    val decisions: List<String>,
    val followUps: List<String>,
    val createdAt: Long,
)
