package com.welvavex.kmp.ebuilder.api.deserializers

import kotlinx.datetime.Instant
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
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Serializes and deserializes a Datetime where the value from the server is in the format,
 * "/Date(-62135596800000-0000)/"
 */
object DateDeserializer : KSerializer<LocalDateTime> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("Name", PrimitiveKind.LONG)

    /**
     * Parses strings like "/Date(1000+0060)/": 1000 ms past the epoch plus 60 minutes gives
     * 1970-01-01T01:00:01 in UTC.
     */
    override fun deserialize(decoder: Decoder): LocalDateTime {
        val dateString = decoder.decodeString()

        // matchEntire requires the whole string to match, so surrounding text or whitespace throws
        // SerializationException.
        val match = datePattern.matchEntire(dateString)
            ?: throw SerializationException("Invalid OffsetDateTime format: $dateString")

        val (epochMillis, timeZoneOffsetMinutes) = match.destructured

        // Parse the date and offset and then convert to LocalDateTime
        val instant = Instant.Companion.fromEpochMilliseconds(epochMillis.toLong())
        // The offset digits are read as hours and minutes (HHMM), sign included: "+0100" adds 60
        // minutes, "-0000" adds none.
        val offset = timeZoneOffsetMinutes.toInt()
        val adjustedInstant = instant.plus((offset / 100 * 60 + offset % 100).toDuration(DurationUnit.MINUTES))

        // Convert to LocalDateTime in UTC
        return adjustedInstant.toLocalDateTime(TimeZone.Companion.UTC)
    }

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        // Convert LocalDateTime to epoch milliseconds in UTC
        val instant = value.toInstant(TimeZone.Companion.UTC)
        val epochMillis = instant.toEpochMilliseconds()

        // Format as "/Date(<epochMillis>+0000)/"
        val dateString = "/Date($epochMillis+0000)/"
        encoder.encodeString(dateString)
    }

    private val datePattern = Regex("/Date\\((-?\\d+)([+-]\\d+)\\)/")
}
