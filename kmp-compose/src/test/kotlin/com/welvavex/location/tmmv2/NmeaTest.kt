/*
 * Checks that Nmea splits a GGA sentence into fields only when its checksum matches, and that
 * parseGga turns those fields into signed decimal degrees, altitude and fix quality.
 */
package com.welvavex.location.tmmv2

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class NmeaTest {
    @Test
    fun ggaGivesSignedDegreesAndTheFixQuality() {
        val fields = assertNotNull(Nmea.fields("\$GPGGA,123519,4807.038,N,01131.000,W,4,08,0.9,545.4,M,46.9,M,,*50"))
        val fix = assertNotNull(Nmea.parseGga(fields))
        // 4807.038,N is 48 degrees plus 7.038/60, which gives 48.1173; 01131.000,W is 11 + 31/60 =
        // 11.5166667, negated because it is west.
        assertEquals(48.1173, fix.latitude, 1e-4)
        assertEquals(-11.5166667, fix.longitude, 1e-6)
        assertEquals(545.4, fix.altitude)
        assertEquals(4, fix.fixQuality)
    }

    @Test
    fun aSentenceWithAWrongChecksumIsDropped() {
        assertNull(Nmea.fields("\$GPGGA,123519,4807.038,N,01131.000,W,4,08,0.9,545.4,M,46.9,M,,*00"))
    }
}
