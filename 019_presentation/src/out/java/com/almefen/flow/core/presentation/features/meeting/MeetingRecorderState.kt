/*
 * Holds the whole UI state of the meeting recorder screen as one immutable value: the screen
 * phase, recorder status, transcript text, notes, summary, busy flags, timing, saved notes, errors
 * and limit or paywall data. As a data class, equality compares every field, and copy gives an
 * updated value.
 */
package com.almefen.flow.core.presentation.features.meeting

import com.almefen.flow.core.domain.meeting.entities.MeetingNote
import com.almefen.flow.core.domain.meeting.entities.MeetingSummary
import com.almefen.flow.core.domain.meeting.entities.SpeakerSegment
import com.almefen.flow.core.domain.meeting.usecases.MeetingRecordingLimit

/**
 * The defaults describe a fresh screen: idle and stopped, empty text and lists, zero duration, no
 * summary or error, with saved notes already marked as loading.
 */
data class MeetingRecorderState(
    val screenMode: ScreenMode = ScreenMode.IDLE,
    val recordingState: RecordingState = RecordingState.STOPPED,
    val liveSegments: List<SpeakerSegment> = emptyList(),
    val currentInterimText: String = "",
    val rawTranscript: String = "",
    val userNotes: String = "",
    val meetingSummary: MeetingSummary? = null,
    val detectedApp: String? = null,
    val isAppDetectionActive: Boolean = false,
    val isTranscribing: Boolean = false,
    val isSummarizing: Boolean = false,
    val isSaving: Boolean = false,
    val isTranscriptExpanded: Boolean = false,
    val recordingDurationSeconds: Long = 0L,
    val savedMeetingNotes: List<MeetingNote> = emptyList(),
    val errorMessage: String? = null,
    val recordingLimit: MeetingRecordingLimit? = null,
    val showPaywall: Boolean = false,
    val isLoadingNotes: Boolean = true
) {
    /**
     * The screen phase is a separate field from the recorder status, and nothing in this class
     * makes the two agree.
     */
    enum class ScreenMode { IDLE, RECORDING, PROCESSING, REVIEW }
    /**
     * Only the recorder status has PAUSED; ScreenMode has no matching phase.
     */
    enum class RecordingState { STOPPED, RECORDING, PAUSED }
}
