/*
 * Declares six plural string resources. Each is built once, on first access, with an id, a key and
 * one ResourceItem that points at a byte range in the shared strings.commonMain.cvr file under MD.
 * Each resource is exposed as an extension property on Res.plurals.
 * _collectCommonMainPlurals0Resources copies all six into a caller's map under their keys, which
 * is how allPluralStringResources gets its entries.
 */
@file:OptIn(InternalResourceApi::class)

package com.almefen.flow.ui.foundation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Common path prefix: each item path below is MD followed by a file path relative to it.
 */
private const val MD: String = "composeResources/com.almefen.flow.ui.foundation.resources/"
@ResourceContentHash(hash = -109058626)
private val time_daysDelegate = lazy {
    // The item has no qualifiers. 10L and 53L give this entry's offset and length inside the cvr
    // file, so it covers bytes 10 through 62.
    PluralStringResource(
        id = "plurals:time_days",
        key = "time_days",
        items =
            setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10L, 53L)))
}

public val Res.plurals.time_days: PluralStringResource by time_daysDelegate

@ResourceContentHash(hash = -1344109546)
private val time_hoursDelegate = lazy {
    // Entries are packed in order with one byte between them: time_days ends at 10 + 53 = 63, and
    // this entry starts at 64. Likewise, 64 + 58 = 122 and time_minutes starts at 123.
    PluralStringResource(
        id = "plurals:time_hours",
        key = "time_hours",
        items =
            setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 64L, 58L)))
}

public val Res.plurals.time_hours: PluralStringResource by time_hoursDelegate

@ResourceContentHash(hash = -2042130274)
private val time_minutesDelegate = lazy {
    PluralStringResource(
        id = "plurals:time_minutes",
        key = "time_minutes",
        items =
            setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 123L, 64L)))
}

public val Res.plurals.time_minutes: PluralStringResource by time_minutesDelegate

@ResourceContentHash(hash = 946032825)
private val time_monthsDelegate = lazy {
    PluralStringResource(
        id = "plurals:time_months",
        key = "time_months",
        items =
            setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 188L, 63L)))
}

public val Res.plurals.time_months: PluralStringResource by time_monthsDelegate

@ResourceContentHash(hash = 1137398134)
private val time_weeksDelegate = lazy {
    PluralStringResource(
        id = "plurals:time_weeks",
        key = "time_weeks",
        items =
            setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 252L, 58L)))
}

public val Res.plurals.time_weeks: PluralStringResource by time_weeksDelegate

@ResourceContentHash(hash = -737054506)
private val time_yearsDelegate = lazy {
    PluralStringResource(
        id = "plurals:time_years",
        key = "time_years",
        items =
            setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 311L, 58L)))
}

public val Res.plurals.time_years: PluralStringResource by time_yearsDelegate

@InternalResourceApi
internal fun _collectCommonMainPlurals0Resources(map: MutableMap<String, PluralStringResource>) {
    // Each map key equals the resource's own key field. Putting a key that is already in the map
    // replaces the earlier entry.
    map.put("time_days", Res.plurals.time_days)
    map.put("time_hours", Res.plurals.time_hours)
    map.put("time_minutes", Res.plurals.time_minutes)
    map.put("time_months", Res.plurals.time_months)
    map.put("time_weeks", Res.plurals.time_weeks)
    map.put("time_years", Res.plurals.time_years)
}
