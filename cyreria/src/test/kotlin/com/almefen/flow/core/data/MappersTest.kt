/*
 * Checks the data-layer mappers between DTOs, Room entities and domain objects, plus the two
 * speech-to-text frame converters, using fixed inputs and no I/O. Each test builds one source
 * value, maps it, and compares fields or a full round trip. It then uses copy() to vary a single
 * field for edge cases: empty or unknown strings, unusual letter case, and a non-result message.
 * The Soniox test drives one SonioxTokenAccumulator through three responses in order, because its
 * output depends on tokens kept from earlier calls.
 */
package com.almefen.flow.core.data

import com.almefen.flow.core.data.audio.network.dto.DeepgramTranscriptionFrame
import com.almefen.flow.core.data.audio.network.dto.PromptTemplateDto
import com.almefen.flow.core.data.audio.network.dto.SonioxResponse
import com.almefen.flow.core.data.audio.network.dto.SonioxToken
import com.almefen.flow.core.data.audio.network.mapper.SonioxTokenAccumulator
import com.almefen.flow.core.data.audio.network.mapper.toCommonFrame
import com.almefen.flow.core.data.audio.network.mapper.toDomain
import com.almefen.flow.core.data.auth.mappers.toDomain
import com.almefen.flow.core.data.auth.mappers.toDto
import com.almefen.flow.core.data.auth.network.dto.UserDto
import com.almefen.flow.core.data.config.toDomain
import com.almefen.flow.core.data.config.toEntity
import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.data.subscription.mappers.toDomain
import com.almefen.flow.core.data.subscription.network.dto.UserSubscriptionDto
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.SubscriptionStatus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.serialization.json.Json

class MappersTest {
    @Test
    fun localConfigKeytermsAndThemeRoundTrip() {
        // The stored keyterms carry padding and an empty piece between pipes, so the mapping must
        // trim each term and drop blanks. The theme is stored as an enum name, here the last
        // ThemeMode entry.
        val entity = LocalConfigEntity(
            userId = "u1", theme = ThemeMode.entries.last().name, enableTranslation = true, aiEnhancement = true,
            smartFormat = false, keyterms = " Kotlin| |Room ", bubbleEnabled = true, onboarded = true, liveTranscription = false,
        )

        val config = entity.toDomain()

        assertEquals(listOf("Kotlin", "Room"), config.keyterms)
        assertEquals(ThemeMode.entries.last(), config.themeMode)
        // Mapping back writes the cleaned list joined by single pipes. The round trip therefore
        // equals the entity only once its keyterms are normalised, and toEntity needs the user id
        // passed in again.
        assertEquals(entity.copy(keyterms = "Kotlin|Room"), config.toEntity("u1"))
        // An empty stored string yields an empty list, not a list holding one empty term.
        assertEquals(emptyList(), entity.copy(keyterms = "").toDomain().keyterms)
        // A theme name that is not a ThemeMode entry throws IllegalArgumentException instead of
        // falling back to a default.
        assertFailsWith<IllegalArgumentException> { entity.copy(theme = "NEON").toDomain() }
    }

    @Test
    fun userProviderAndLanguagesMapBothWays() {
        // Languages travel as one comma-separated string and the provider as a lower-case name.
        val dto = UserDto(
            id = "u1", authId = "a1", email = "a@example.org", createdAt = "2024-05-01T10:00:00Z",
            updatedAt = "2024-05-01T10:00:00Z", languages = "en,fr", speechToTextProvider = "deepgram",
        )

        val user = dto.toDomain()

        assertEquals(SpeechToTextProvider.DEEPGRAM, user.speechToTextProvider)
        assertEquals(listOf("en", "fr"), user.languages)
        // The reverse mapping must rebuild identical strings, so both the comma join and the
        // lower-case provider name are part of the mapping's contract.
        assertEquals(dto, user.toDto())
        // Unlike the template context below, an unknown provider name throws rather than being
        // replaced.
        assertFailsWith<IllegalArgumentException> { dto.copy(speechToTextProvider = "whisper").toDomain() }
    }

    @Test
    fun unknownTemplateContextBecomesGeneral() {
        val dto = PromptTemplateDto(
            id = "t", context = "poetry", name = "n", systemPrompt = "p",
            createdAt = "2024-05-01T10:00:00Z", updatedAt = "2024-05-01T10:00:01Z",
        )
        // An unrecognised context maps to GENERAL, while the lower-case "email" still maps to
        // EMAIL.
        assertEquals(ProcessingContext.GENERAL, dto.toDomain().context)
        assertEquals(ProcessingContext.EMAIL, dto.copy(context = "email").toDomain().context)
        // The two DTO timestamps are one second apart. A difference of 1000 shows that both are
        // parsed to epoch milliseconds.
        assertEquals(1000L, dto.toDomain().let { it.updatedAt - it.createdAt })
    }

    @Test
    fun subscriptionStatusAndCycleAreReadWithoutRegardToCase() {
        // "Cancelled" has a capital letter and a double l, yet it becomes CANCELED. Below,
        // "past_due" maps to PAST_DUE and an unknown status such as "paused" falls back to
        // INACTIVE.
        val dto = UserSubscriptionDto(id = "s", userId = "u", planId = "p", status = "Cancelled", billingCycle = "YEARLY")
        assertEquals(SubscriptionStatus.CANCELED, dto.toDomain().status)
        assertEquals(BillingCycle.YEARLY, dto.toDomain().billingCycle)
        assertEquals(SubscriptionStatus.PAST_DUE, dto.copy(status = "past_due").toDomain().status)
        assertEquals(SubscriptionStatus.INACTIVE, dto.copy(status = "paused").toDomain().status)
    }

    @Test
    fun deepgramResultsBecomeFramesAndOtherMessagesEmptyOnes() {
        // ignoreUnknownKeys lets the sample payload carry keys that the DTO does not declare.
        val json = Json { ignoreUnknownKeys = true }
        val results = json.decodeFromString<DeepgramTranscriptionFrame>(
            """{"type":"Results","start":1.5,"duration":0.75,"is_final":true,"speech_final":false,
              |"channel":{"alternatives":[{"transcript":"hi there","confidence":0.9,"words":[{"word":"hi","speaker":2}]}]}}""".trimMargin(),
        )
        // The first word's speaker, 2, becomes the frame's speaker. Start, duration and confidence
        // are copied across unchanged.
        assertEquals(TranscriptionFrame("hi there", isFinal = true, speechFinal = false, startTime = 1.5, duration = 0.75, confidence = 0.9, speaker = 2), results.toCommonFrame())
        // A message of another type maps to a frame with an empty transcript rather than failing.
        assertEquals("", json.decodeFromString<DeepgramTranscriptionFrame>("""{"type":"UtteranceEnd"}""").toCommonFrame().transcript)
    }

    @Test
    fun sonioxTokensFormInterimFramesThenOneFinalSegmentPerPause() {
        val accumulator = SonioxTokenAccumulator()
        // Builds a token with a fixed confidence of 0.8. A non-null status marks a translation
        // token.
        fun token(text: String, final: Boolean, start: Long = 0, end: Long = 0, status: String? = null) =
            SonioxToken(text = text, startMs = start, endMs = end, confidence = 0.8, isFinal = final, translationStatus = status)

        // A final "Hello" followed by a non-final " wor" gives an interim frame that joins both
        // texts and has isFinal false.
        val interim = accumulator.process(SonioxResponse(listOf(token("Hello", true, 0, 400), token(" wor", false, 400, 600))))
        // The final " world" replaces the earlier non-final piece. The translation token is held
        // apart from the transcript, and the end marker closes the segment, producing a final,
        // speech-final frame.
        val segment = accumulator.process(
            SonioxResponse(listOf(token(" world", true, 400, 900), token("Hallo Welt", true, status = "translation"), token("<end>", true))),
        )
        // The next segment holds only "Bye" and no translation. This shows the previous segment's
        // text and translation were cleared after it was emitted.
        val next = accumulator.process(SonioxResponse(listOf(token("Bye", true, 1000, 1200)), finished = true))

        assertEquals("Hello wor", interim.transcript)
        assertEquals(false, interim.isFinal)
        assertEquals("Hello world", segment.transcript)
        assertEquals(true, segment.isFinal && segment.speechFinal)
        // 0.9 is 900 ms expressed in seconds: the span from the start of "Hello" at 0 to the end
        // of " world" at 900.
        assertEquals(0.9, segment.duration)
        assertEquals("Hallo Welt", segment.translation?.text)
        assertEquals("Bye", next.transcript)
        assertNull(next.translation)
        // The accumulated transcript joins every final segment with no separator added, which is
        // why the result reads "Hello worldBye".
        assertEquals("Hello worldBye", accumulator.getAccumulatedTranscript())
    }
}
