package com.welvavex.data.repository.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Dates as the screens show them: the medium style of the user's locale. */
object DateUtilsJvm {
    private val dateFormatter get() = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    private val dateTimeFormatter get() = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)

    fun format(date: LocalDate): String? = runCatching { date.toJavaLocalDate().format(dateFormatter) }.getOrNull()

    fun format(localDateTime: LocalDateTime): String? =
        runCatching { localDateTime.toJavaLocalDateTime().format(dateTimeFormatter) }.getOrNull()
}

/** Now, in whole seconds since the epoch. */
@JvmName("currentEpochSeconds")
fun getCurrentTimestampSeconds(): Long = Clock.System.now().epochSeconds

val currentTimestampSeconds: Long get() = getCurrentTimestampSeconds()

/** [instant] without its fraction of a second (servers store whole seconds). */
fun truncateToSeconds(instant: Instant): Instant = Instant.fromEpochSeconds(instant.epochSeconds)

/** Epoch seconds as a local date and time in the medium style. */
fun fromEpochSecondsToDateTimeString(epochSeconds: Long): String =
    DateUtilsJvm.format(Instant.fromEpochSeconds(epochSeconds).toLocalDateTime(TimeZone.currentSystemDefault())) ?: ""

fun fromEpochMillisecondsToDateTimeString(epochMilliseconds: Long): String =
    DateUtilsJvm.format(Instant.fromEpochMilliseconds(epochMilliseconds).toLocalDateTime(TimeZone.currentSystemDefault())) ?: ""

/**
 * An ISO-8601 time (`2024-05-01T10:15:30Z`, with an offset, or without a zone as UTC) as a local date and
 * time in the medium style; the text itself when it is no such time.
 */
fun iso8601TimestampToLocalDateTimeString(timestamp: String): String {
    val instant = parseIso8601(timestamp) ?: return timestamp
    return DateUtilsJvm.format(instant.toLocalDateTime(TimeZone.currentSystemDefault())) ?: timestamp
}

internal fun parseIso8601(timestamp: String): Instant? =
    runCatching { Instant.parse(timestamp) }.getOrNull()
        ?: runCatching { LocalDateTime.parse(timestamp).toInstantUtc() }.getOrNull()

private fun LocalDateTime.toInstantUtc(): Instant = Instant.fromEpochSeconds(
    toJavaLocalDateTime().toEpochSecond(java.time.ZoneOffset.UTC), toJavaLocalDateTime().nano,
)

/** EXIF's date format (`2024:05:01 10:15:30`). */
private val exifDateFormat = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")

/**
 * The date a photo was taken, from its EXIF data (`DateTimeOriginal`, else `DateTime`), in the medium style;
 * now when the data holds no readable date.
 */
fun getDate(exifData: Map<String, String>?): String {
    val raw = exifData?.let { it["DateTimeOriginal"] ?: it["DateTime"] }
    val taken = raw?.let { runCatching { java.time.LocalDateTime.parse(it.trim(), exifDateFormat) }.getOrNull() }
    val local = taken ?: java.time.LocalDateTime.now()
    return local.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))
}
