/*
 * Holds three fixed lists of settings choices. Each entry pairs a numeric key, a label from the
 * shared string resources and a duration. The lists are built once, when the object is first used.
 * Each list keeps its entries in ascending key order.
 */
package com.welvavex.kmp.compose.data.model

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Interval values are in seconds: 600 is 10 × 60 for ten minutes, 86400 is 24 × 3600 for daily.
 * Keys run 1 to 7 within each list only.
 */
object SettingsOptions {
    /**
     * The last entry pairs 0 with the manual-only label. So here 0 means no automatic download,
     * not a zero-length wait between downloads.
     */
    val downloadIntervalOptions = listOf(
        IntervalOption(key = 1, text(SharedRes.strings.interval_ten_min), 600L),
        IntervalOption(key = 2, text(SharedRes.strings.interval_thirty_min), 1800L),
        IntervalOption(key = 3, text(SharedRes.strings.interval_one_hour), 3600L),
        IntervalOption(key = 4, text(SharedRes.strings.interval_every_four_hours), 14400L),
        IntervalOption(key = 5, text(SharedRes.strings.interval_every_eight_hours), 28800L),
        IntervalOption(key = 6, text(SharedRes.strings.interval_daily), 86400L),
        IntervalOption(key = 7, text(SharedRes.strings.interval_manual_download_only), 0L),
    )

    /**
     * Keys 1 to 6 carry the same durations as the download list, so a given key gives the same
     * seconds in either list. Only key 7 differs, in its label.
     */
    val maxUploadFrequencyOptions = listOf(
        IntervalOption(key = 1, text(SharedRes.strings.interval_ten_min), 600L),
        IntervalOption(key = 2, text(SharedRes.strings.interval_thirty_min), 1800L),
        IntervalOption(key = 3, text(SharedRes.strings.interval_one_hour), 3600L),
        IntervalOption(key = 4, text(SharedRes.strings.interval_every_four_hours), 14400L),
        IntervalOption(key = 5, text(SharedRes.strings.interval_every_eight_hours), 28800L),
        IntervalOption(key = 6, text(SharedRes.strings.interval_daily), 86400L),
        IntervalOption(key = 7, text(SharedRes.strings.interval_manual_upload_only), 0L)
    )
    /**
     * Here 0 comes first as "every time", which shifts every other key up by one. For example, key
     * 6 gives 28800 in this list but 86400 in the other two lists.
     */
    val syncOnOpenOptions = listOf(
        IntervalOption(key = 1, text(SharedRes.strings.interval_every_time), 0L),
        IntervalOption(key = 2, text(SharedRes.strings.interval_after_ten_min), 600L),
        IntervalOption(key = 3, text(SharedRes.strings.interval_after_thirty_min), 1800L),
        IntervalOption(key = 4, text(SharedRes.strings.interval_after_one_hour), 3600L),
        IntervalOption(key = 5, text(SharedRes.strings.interval_after_four_hours), 14400L),
        IntervalOption(key = 6, text(SharedRes.strings.interval_after_eight_hours), 28800L),
        IntervalOption(key = 7, text(SharedRes.strings.interval_daily), 86400L),
    )
}
