/*
 * Checks how getDistanceText picks a unit and formats it, from plain metric and imperial distances
 * to the compass-style options for significant digits and full unit names.
 */
package com.welvavex.location

import kotlin.test.Test
import kotlin.test.assertEquals

class DistanceTextTest {
    @Test
    fun metricSwitchesToKilometresAtOneKilometre() {
        assertEquals("999 m", getDistanceText(999.2, metric = true))
        assertEquals("1.5 km", getDistanceText(1520.0, metric = true))
    }

    @Test
    fun imperialSwitchesToMilesAtATenthOfAMile() {
        // 150 m is about 492 ft, which is under a tenth of a mile (about 161 m), so feet are kept;
        // 1500 m is about 0.93 mi, so miles are used.
        assertEquals("492 ft", getDistanceText(150.0, metric = false))
        assertEquals("0.9 mi", getDistanceText(1500.0, metric = false))
    }

    @Test
    fun compassTextKeepsTwoSignificantDigitsAndFullNamesWhenAsked() {
        assertEquals("1.2 km", getDistanceText(1234.0, metric = true, searchResultAccuracy = -1, truncateSig = true, fullString = false))
        assertEquals("3.25 miles", getDistanceText(5230.4, metric = false, searchResultAccuracy = 2, fullString = true))
    }
}
