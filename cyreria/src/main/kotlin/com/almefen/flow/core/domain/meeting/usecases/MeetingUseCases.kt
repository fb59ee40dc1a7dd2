/*
 * Holds the domain steps for recorded meetings. PrepareMeetingSummaryInputUseCase cleans speaker
 * segments into one labeled text, SummarizeMeetingUseCase hands that text to
 * MeetingSummaryRepository, and SaveMeetingNoteUseCase stores a note whose optional parameters
 * mirror MeetingSummary's fields. Saving, listing and the recording check first resolve the
 * signed-in user's id and then call the repository inside flatMap.
 * CheckMeetingRecordingLimitUseCase builds on GetMeetingNotesUseCase: it counts this calendar
 * month's notes against the free allowance unless the subscription counts as paid.
 */
package com.almefen.flow.core.domain.meeting.usecases

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.entities.MeetingSummary
import com.almefen.flow.core.domain.meeting.entities.SpeakerSegment
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import com.almefen.flow.core.domain.models.SubscriptionStatus
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.utils.toLocalDate
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.generateUuid

/**
 * Turns the recorded segments and the user's notes into the text the AI summarizes: filler words
 * are dropped, repeated segments kept once and a speaker's consecutive segments joined.
 */
class PrepareMeetingSummaryInputUseCase {
    /**
     * For example, A "um hello", A "hello", B "uh yes  sure", A "ok" becomes the lines A: hello,
     * B: yes sure, A: ok. The second "hello" is dropped as a repeat, and the filler and the double
     * space are removed.
     */
    operator fun invoke(segments: List<SpeakerSegment>, userNotes: String, durationSeconds: Long): String {
        val cleaned = mutableListOf<SpeakerSegment>()
        // Holds the cleaned text of the last kept segment, whatever its speaker, so only a repeat
        // right after it is skipped; a repeat with another segment in between stays.
        var previous: String? = null
        for (segment in segments) {
            // Word boundaries leave words such as "umbrella" whole. Removing a filler can leave
            // two spaces, which the second replace collapses before the trim.
            val text = segment.text.replace(FILLER, "").replace(Regex("\\s{2,}"), " ").trim()
            if (text.isBlank() || previous == text) continue
            previous = text
            val last = cleaned.lastOrNull()
            // Consecutive segments of one speaker become one segment that keeps the first
            // startTime and takes the later endTime unless that is null.
            if (last != null && last.speaker == segment.speaker) {
                cleaned[cleaned.lastIndex] = last.copy(text = "${last.text} $text", endTime = segment.endTime ?: last.endTime)
            } else {
                cleaned += segment.copy(text = text)
            }
        }
        // Lists speakers in order of first appearance; a speaker whose segments were all blank or
        // repeats is not listed.
        val speakers = cleaned.map { it.speaker }.distinct()
        // Counts whole minutes, rounded down: 59 seconds gives 0 and prints "< 1 min", and 150
        // seconds prints "2 min".
        val minutes = durationSeconds / 60
        return buildString {
            append("=== MEETING METADATA ===\n")
            append("Duration: ${if (minutes < 1) "< 1 min" else "$minutes min"}\n")
            append("Speakers (${speakers.size}): ${speakers.joinToString(", ")}\n\n")
            // The notes section is left out when the user wrote nothing but whitespace.
            if (userNotes.isNotBlank()) append("=== USER NOTES (written during meeting) ===\n$userNotes\n\n")
            append("=== TRANSCRIPT ===\n")
            append(cleaned.joinToString("\n") { "${it.speaker}: ${it.text}" })
        }
    }

    private companion object {
        val FILLER = Regex("\\b(um|uh|erm|hmm)\\b", RegexOption.IGNORE_CASE)
    }
}

class SummarizeMeetingUseCase(private val meetingSummaryRepository: MeetingSummaryRepository) {
    suspend operator fun invoke(input: String): Result<MeetingSummary> = meetingSummaryRepository.summarize(input)
}

class SaveMeetingNoteUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val meetingNotesRepository: MeetingNotesRepository,
) {
    suspend operator fun invoke(
        title: String,
        rawTranscript: String,
        summary: String?,
        actionItems: List<String>,
        segments: List<SpeakerSegment>,
        mode: String?,
        durationSeconds: Double,
        meetingType: String? = null,
        keyTopics: List<String> = emptyList(),
        decisions: List<String> = emptyList(),
        followUps: List<String> = emptyList(),
    ): Result<MeetingNote> = getUserIdUseCase().flatMap { userId ->
        val note = MeetingNote(
            id = generateUuid(), userId = userId, title = title, rawTranscript = rawTranscript, summary = summary,
            actionItems = actionItems, segments = segments, mode = mode, durationSeconds = durationSeconds,
            meetingType = meetingType, keyTopics = keyTopics, decisions = decisions, followUps = followUps,
            createdAt = currentTimeMillis(),
        )
        // Returns the note built here, so the caller gets the generated id and createdAt once the
        // save succeeds.
        meetingNotesRepository.save(note).map { note }
    }
}

class GetMeetingNotesUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val meetingNotesRepository: MeetingNotesRepository,
) {
    suspend operator fun invoke(): Result<List<MeetingNote>> =
        getUserIdUseCase().flatMap { meetingNotesRepository.getMeetingNotes(it) }
}

class DeleteMeetingNoteUseCase(private val meetingNotesRepository: MeetingNotesRepository) {
    suspend operator fun invoke(id: String): Result<Unit> = meetingNotesRepository.delete(id)
}

/** [limit] is null when the plan records without limit; [used] counts this month's meetings. */
data class MeetingRecordingLimit(
    val allowed: Boolean,
    val used: Int,
    val limit: Int?,
)

/**
 * A subscriber (active, past due, or canceled within the paid period) records without limit; the
 * free plan records [FREE_MEETINGS_PER_MONTH] meetings a calendar month.
 */
class CheckMeetingRecordingLimitUseCase(
    private val getCurrentSubscriptionUseCase: GetCurrentSubscriptionUseCase,
    private val getMeetingNotesUseCase: GetMeetingNotesUseCase,
) {
    suspend operator fun invoke(): Result<MeetingRecordingLimit> =
        getCurrentSubscriptionUseCase().flatMap { info ->
            val subscription = info.currentSubscription
            // A missing plan does not count as free, since null != true. CANCELED counts only
            // while currentPeriodEnd is still in the future.
            val subscribed = subscription != null && info.currentPlan?.isFree != true && when (subscription.status) {
                SubscriptionStatus.ACTIVE, SubscriptionStatus.PAST_DUE -> true
                SubscriptionStatus.CANCELED -> subscription.isPeriodStillActive
                SubscriptionStatus.INACTIVE -> false
            }
            getMeetingNotesUseCase().map { notes ->
                val today = currentTimeMillis().toLocalDate()
                val used = notes.count { note ->
                    val date = note.createdAt.toLocalDate()
                    date.year == today.year && date.month == today.month
                }
                if (subscribed) MeetingRecordingLimit(allowed = true, used = used, limit = null)
                else MeetingRecordingLimit(allowed = used < FREE_MEETINGS_PER_MONTH, used = used, limit = FREE_MEETINGS_PER_MONTH)
            }
        }

    companion object {
        const val FREE_MEETINGS_PER_MONTH = 3
    }
}
