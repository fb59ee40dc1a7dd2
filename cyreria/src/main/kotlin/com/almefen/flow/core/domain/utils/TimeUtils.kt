package com.almefen.flow.core.domain.utils

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.toLocalDateTime

fun currentTimeMillis(): Long = Clock.System.now().toEpochMilliseconds()

/** Parses an ISO-8601 timestamp such as "2024-05-01T10:00:00Z" into epoch milliseconds. */
fun String.toTimeMillis(): Long = Instant.parse(this).toEpochMilliseconds()

/** Formats epoch milliseconds as an ISO-8601 UTC timestamp, e.g. "2024-05-01T10:00:00Z". */
fun Long.toTimeString(): String = Instant.fromEpochMilliseconds(this).toString()

/** The calendar day of epoch milliseconds in the given zone (the system zone by default). */
fun Long.toLocalDate(timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDate =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(timeZone).date

/**
 * Start (inclusive) and end (exclusive) of the current UTC day.
 */
fun getTodayUtcBounds(now: Instant = Clock.System.now()): Pair<Instant, Instant> {
    val today = now.toLocalDateTime(TimeZone.UTC).date
    val start = today.atStartOfDayIn(TimeZone.UTC)
    val end = today.plus(DatePeriod(days = 1)).atStartOfDayIn(TimeZone.UTC)
    return start to end
}
