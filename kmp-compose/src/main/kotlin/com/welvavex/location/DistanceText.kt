package com.welvavex.location

import java.math.BigDecimal
import java.math.RoundingMode

private const val METRES_PER_FOOT = 0.3048
private const val METRES_PER_MILE = 1609.344
private const val FEET_PER_MILE = 5280.0

/**
 * A distance given in metres as text, in metres/kilometres when [metric], else in feet/miles.
 * The small unit is used below 1 km (metric) or 0.1 mile (imperial), the large one from there on.
 * [searchResultAccuracy] is the number of decimals to show; -1 lets [truncateSig] decide: then the
 * value keeps two significant digits (no decimals in the small unit), otherwise one decimal.
 * [fullString] writes the unit's name in full ("kilometres") instead of its symbol ("km").
 */
fun getDistanceText(
    distanceInMetres: Double,
    metric: Boolean,
    searchResultAccuracy: Int = -1,
    truncateSig: Boolean = false,
    fullString: Boolean = false,
): String {
    val metres = kotlin.math.abs(distanceInMetres)
    val (value, small) = if (metric) {
        if (metres < 1000.0) metres to true else metres / 1000.0 to false
    } else {
        val feet = metres / METRES_PER_FOOT
        if (feet < FEET_PER_MILE / 10) feet to true else metres / METRES_PER_MILE to false
    }
    val rounded = when {
        searchResultAccuracy >= 0 -> BigDecimal(value).setScale(searchResultAccuracy, RoundingMode.HALF_UP)
        truncateSig && small -> BigDecimal(value).setScale(0, RoundingMode.HALF_UP)
        truncateSig -> BigDecimal(value).round(java.math.MathContext(2, RoundingMode.HALF_UP))
            .let { if (it.scale() < 0) it.setScale(0) else it }
        else -> BigDecimal(value).setScale(if (small) 0 else 1, RoundingMode.HALF_UP)
    }
    val number = rounded.toPlainString()
    val unit = when {
        metric && small -> if (fullString) (if (number == "1") "metre" else "metres") else "m"
        metric -> if (fullString) (if (number == "1") "kilometre" else "kilometres") else "km"
        small -> if (fullString) (if (number == "1") "foot" else "feet") else "ft"
        else -> if (fullString) (if (number == "1") "mile" else "miles") else "mi"
    }
    return "$number $unit"
}
