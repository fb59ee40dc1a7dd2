/*
 * Runs UnityLocationManager against a GNSS receiver stub on a local port and checks that positions
 * on extendedLocationsFlow come from that receiver once the desktop TMM client points at it. The
 * receiver starts first, the client is configured before tracking starts, and the finally block
 * stops tracking, disposes the client and stops the receiver, in that order.
 */
package com.welvavex.location

import com.welvavex.kmp.location.LocationTracker
import com.welvavex.location.tmmv2.DesktopTMMClient
import com.welvavex.location.tmmv2.TMMConfig
import com.welvavex.stubs.tmm.GnssReceiver
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class UnityLocationManagerTest {
    @Test
    fun positionsComeFromTheExternalReceiverOnceItIsConnected() = runBlocking {
        val receiver = GnssReceiver(startLatitude = 39.7392, startLongitude = -104.9903, intervalMs = 100).start()
        val client = DesktopTMMClient()
        val manager = UnityLocationManager(LocationTracker(), client, flowOf(true))
        try {
            client.setConfig(TMMConfig(appId = "test", host = "127.0.0.1", port = receiver.port))
            assertTrue(manager.isTMMEnabledAndActive())
            manager.startTracking()
            // Waits at most ten seconds for the first non-null update. y holds the latitude and x
            // the longitude, each compared to within 0.001 degrees of the receiver's start point.
            val position = withTimeout(10_000) { manager.extendedLocationsFlow.filterNotNull().first() }.latestPosition!!
            assertEquals(39.7392, position.y, 1e-3)
            assertEquals(-104.9903, position.x, 1e-3)
            assertEquals("External", position.source)
            assertEquals("RTK Fixed", position.fixType)
        } finally {
            manager.stopTracking()
            client.dispose()
            receiver.stop()
        }
    }
}
