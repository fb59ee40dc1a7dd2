/*
 * Converts between the /Date(...)/ text and LocalDateTime: deserialize parses milliseconds and an
 * HHMM offset, shifts the instant by that offset and reads it in UTC, while serialize writes UTC
 * milliseconds with a zero offset.
 */
package com.welvavex.kmp.ebuilder.api.deserializers

import kotlin.text.Regex
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Deserializes dates in the form of "/Date(MS_SINCE_EPOCH+TIMEZONE_OFFSET)/" into a [LocalDateTime] in UTC.
 * For example, "/Date(1759742400000+0000)/" is deserialized to a LocalDateTime in UTC.
 */
internal object DateDeserializer : KSerializer<LocalDateTime> {

    /**
     * Group 1 is the signed millisecond count and group 2 the signed offset digits; matchEntire
     * rejects any surrounding text.
     */
    private val datePattern = Regex("""/Date\((-?\d+)([+-]\d+)\)/""")

    override fun deserialize(decoder: Decoder): LocalDateTime {
        val date = decoder.decodeString()
        val match = datePattern.matchEntire(date)
            ?: throw SerializationException("Invalid OffsetDateTime format: $date")
        val millisSinceEpoch = match.groupValues[1].toLong()
        // The offset digits are read as hours and minutes (HHMM), so "+0000" adds nothing.
        val timezoneOffsetHhmm = match.groupValues[2].toInt()
        // Example: "+0130" gives 130, so 60 + 30 = 90 minutes; "-0130" gives -130, and truncating
        // division keeps the sign, giving -90.
        val timezoneOffsetInMinutes = timezoneOffsetHhmm / 100 * 60 + timezoneOffsetHhmm % 100
        // The result is the wall-clock time at the given offset, stored as a UTC LocalDateTime.
        return Instant.fromEpochMilliseconds(millisSinceEpoch)
            .plus(timezoneOffsetInMinutes.minutes)
            .toLocalDateTime(TimeZone.UTC)
    }

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        val millisSinceEpoch = value.toInstant(TimeZone.UTC).toEpochMilliseconds()
        // The original offset is not kept, because the value already holds the shifted time.
        encoder.encodeString("/Date($millisSinceEpoch+0000)/")
    }

    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("Name", PrimitiveKind.LONG)
}
