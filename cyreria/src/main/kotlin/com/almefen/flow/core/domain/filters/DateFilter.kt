/*
 * Picks a time window for queries: no limit, the current day in a zone, or a span between two
 * instants.
 */
package com.almefen.flow.core.domain.filters

import kotlin.time.Instant

import kotlinx.datetime.TimeZone

sealed class DateFilter {
    object All : DateFilter()
    data class Today(val timeZone: TimeZone = TimeZone.currentSystemDefault()) : DateFilter()
    data class Range(val from: Instant, val to: Instant) : DateFilter()

}
