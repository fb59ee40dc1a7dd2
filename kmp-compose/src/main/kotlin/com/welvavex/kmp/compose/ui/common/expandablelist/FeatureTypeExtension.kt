/*
 * Maps a feature type to a shared string resource for its display label, with or without a count.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

fun FeatureType?.toTypeName(): String {
    // Only GISFEATURE gives the assets label; every other value, null included, gives activities.
    return if (this == FeatureType.GISFEATURE)
        text(SharedRes.strings.assets)
    else
        text(SharedRes.strings.activities)
}

/**
 * The count is passed as the format argument of the with-count string.
 */
fun FeatureType?.toTypeNameWithCount(count: Int): String {
    return if (this == FeatureType.GISFEATURE)
        text(SharedRes.strings.assets_with_count_on_right, count)
    else
        text(SharedRes.strings.activities_with_count_on_right, count)
}
