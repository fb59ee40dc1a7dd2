/*
 * Holds the JSON shapes Deepgram sends, both for streaming messages and for whole-recording
 * answers. Missing fields fall back to nulls, zeros or empty lists, so a message that lacks a
 * field still decodes.
 */
package com.almefen.flow.core.data.audio.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to a pre-recorded Deepgram request. */
typealias DeepgramResponse = TranscriptionDto

/** A streaming Deepgram message ("Results", or metadata and utterance events with no channel). */
typealias DeepgramTranscriptionFrame = TranscriptionFrameDto

/**
 * Every field is nullable because non-result messages carry no timing or channel; the mapper turns
 * these nulls into false and 0.0.
 */
@Serializable
data class TranscriptionFrameDto(
    val type: String? = null,
    val duration: Double? = null,
    val start: Double? = null,
    @SerialName("is_final")
    val isFinal: Boolean? = null,
    @SerialName("speech_final")
    val speechFinal: Boolean? = null,
    val channel: Channel? = null,
)

@Serializable
data class Metadata(
    val duration: Double = 0.0,
    @SerialName("request_id")
    val requestId: String? = null,
)

@Serializable
data class Channel(
    val alternatives: List<Alternative> = emptyList(),
)

/**
 * An alternative with no transcript decodes as an empty string, which downstream code treats as
 * nothing to show.
 */
@Serializable
data class Alternative(
    val transcript: String = "",
    val confidence: Double = 0.0,
    val words: List<Word> = emptyList(),
)

/**
 * Only the word text is required; absent timing or confidence reads as 0.0.
 */
@Serializable
data class Word(
    val word: String,
    val start: Double = 0.0,
    val end: Double = 0.0,
    val confidence: Double = 0.0,
    val speaker: Int? = null,
    @SerialName("punctuated_word")
    val punctuatedWord: String? = null,
)
