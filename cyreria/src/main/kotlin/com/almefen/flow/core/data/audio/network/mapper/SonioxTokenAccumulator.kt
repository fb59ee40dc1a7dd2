package com.almefen.flow.core.data.audio.network.mapper

import com.almefen.flow.core.data.audio.network.dto.SonioxResponse
import com.almefen.flow.core.data.audio.network.dto.SonioxToken
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame

/**
 * Turns Soniox token messages into frames. Final tokens are gathered until the speaker pauses
 * (an "<end>" token, with endpoint detection on) or the session ends ("<fin>" or finished); that
 * message gives one final segment. Every other message gives an interim frame: the gathered text
 * followed by the not-yet-final tokens.
 */
class SonioxTokenAccumulator {
    private val accumulated = StringBuilder()
    private val pending = mutableListOf<SonioxToken>()
    private val pendingTranslation = StringBuilder()

    fun process(response: SonioxResponse): TranscriptionFrame {
        val interim = StringBuilder()
        var segmentEnds = response.finished == true
        for (token in response.tokens) {
            when {
                token.text == END_TOKEN || token.text == FIN_TOKEN -> segmentEnds = true
                token.translationStatus == "translation" -> if (token.isFinal) pendingTranslation.append(token.text)
                token.isFinal -> {
                    pending += token
                    accumulated.append(token.text)
                }
                else -> interim.append(token.text)
            }
        }
        val frame = frameOf(pending, interim.toString(), segmentEnds)
        if (segmentEnds) {
            pending.clear()
            pendingTranslation.clear()
        }
        return frame
    }

    /** All final text of the session so far. */
    fun getAccumulatedTranscript(): String = accumulated.toString()

    fun clear() {
        accumulated.clear()
        pending.clear()
        pendingTranslation.clear()
    }

    private fun frameOf(tokens: List<SonioxToken>, interim: String, final: Boolean): TranscriptionFrame {
        val startMs = tokens.firstNotNullOfOrNull { it.startMs }
        val endMs = tokens.lastOrNull { it.endMs != null }?.endMs
        val confidences = tokens.mapNotNull { it.confidence }
        val translation = pendingTranslation.toString().trim()
        return TranscriptionFrame(
            transcript = tokens.joinToString("") { it.text } + if (final) "" else interim,
            isFinal = final,
            speechFinal = final,
            startTime = (startMs ?: 0L) / 1000.0,
            duration = if (startMs != null && endMs != null) (endMs - startMs) / 1000.0 else 0.0,
            confidence = if (confidences.isEmpty()) 0.0 else confidences.average(),
            speaker = tokens.firstNotNullOfOrNull { it.speaker?.toIntOrNull() },
            translation = translation.takeIf { final && it.isNotEmpty() }?.let { TranscriptionFrame.Translation(it) },
        )
    }

    private companion object {
        const val END_TOKEN = "<end>"
        const val FIN_TOKEN = "<fin>"
    }
}
