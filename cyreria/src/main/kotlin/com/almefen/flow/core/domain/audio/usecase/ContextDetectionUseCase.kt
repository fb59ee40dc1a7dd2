package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.values.Result

/**
 * Guesses what a dictation is for from the words in it, so the AI step can use the matching
 * prompt. The first context whose cue is found wins, in the order listed; no cue gives GENERAL.
 */
class ContextDetectionUseCase {
    operator fun invoke(transcription: String): Result<ProcessingContext> {
        val text = " " + transcription.lowercase().replace(NON_WORD, " ") + " "
        val context = CUES.entries.firstOrNull { (_, cues) -> cues.any { " $it " in text } }?.key
        return Result.Success(context ?: ProcessingContext.GENERAL)
    }

    private companion object {
        val NON_WORD = Regex("[^\\p{L}\\p{N}]+")

        val CUES: Map<ProcessingContext, List<String>> = linkedMapOf(
            ProcessingContext.EMAIL to listOf("email", "e mail", "dear", "best regards", "kind regards", "reply to"),
            ProcessingContext.MEETING to listOf("meeting", "agenda", "minutes", "action items", "attendees"),
            ProcessingContext.TASK to listOf("todo", "to do", "task", "remind me", "reminder", "checklist"),
            ProcessingContext.CODE to listOf("function", "variable", "class", "method", "code", "compile", "bug"),
            ProcessingContext.NOTE_TAKING to listOf("note", "take a note", "jot down", "write down"),
        )
    }
}
