/*
 * Tests drive LocationTracker through a fake LocationDelegate installed in LocationDelegateHolder.
 * Dispatchers.Main is tied to the TestScope's scheduler, so virtual time controls the tracker's
 * timing. track() launches collectors on both flows, starts tracking, runs pending work, runs the
 * test body and then cancels the collectors. The tests cover delivery of a fix, a null once three
 * seconds pass with no fix, and stopping, which forgets the fix and unregisters the callbacks.
 */
package com.welvavex.kmp.location

import com.welvavex.kmp.location.compose.LocationDelegate
import com.welvavex.kmp.location.compose.LocationDelegateHolder
import com.welvavex.kmp.location.compose.LocationEvent
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain

@OptIn(ExperimentalCoroutinesApi::class)
class LocationTrackerTest {
    /**
     * Keeps the location callback from start and drops it on stop, so a test can push fixes and
     * check that stopping unregistered the callback.
     */
    private class Receiver : LocationDelegate {
        var onLocation: ((LocationEvent) -> Unit)? = null
        override fun startUpdatingLocation(onLocation: (LocationEvent) -> Unit, onHeading: (Double) -> Unit) {
            this.onLocation = onLocation
        }
        override fun stopUpdatingLocation() { onLocation = null }
        /**
         * Every fix has longitude 13.4, error radius 4, altitude 35 and altitude error 6. The !!
         * throws if tracking has not started or was stopped.
         */
        fun fix(latitude: Double, timestampMs: Long) =
            onLocation!!(LocationEvent(latitude, 13.4, errorRadius = 4.0, altitude = 35.0, altitudeError = 6.0, timestampMs = timestampMs))
    }

    private val receiver = Receiver()
    private val scope = TestScope()
    private val tracker = LocationTracker()
    private val fixes = mutableListOf<LatLng?>()
    private val extended = mutableListOf<ExtendedLocation?>()

    @BeforeTest
    fun setUp() {
        // Main shares the TestScope's scheduler, so advanceTimeBy also moves any work that runs on
        // Main.
        Dispatchers.setMain(StandardTestDispatcher(scope.testScheduler))
        LocationDelegateHolder.delegate = receiver
    }

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    private fun track(block: suspend TestScope.() -> Unit) = scope.runTest {
        val collectors = listOf(
            launch { tracker.getLocationsFlow().collect { fixes += it } },
            launch { tracker.getExtendedLocationsFlow().collect { extended += it } },
        )
        tracker.startTracking()
        // Lets the collectors subscribe and the start work run before the body pushes its first
        // fix.
        runCurrent()
        block()
        collectors.forEach { it.cancel() }
    }

    @Test
    fun fixReachesBothFlowsAndTheLatestLocation() = track {
        receiver.fix(52.5, 1_000)
        runCurrent()

        assertEquals(listOf<LatLng?>(LatLng(52.5, 13.4)), fixes)
        assertEquals(LatLng(52.5, 13.4), tracker.getLatestLocation())
        val location = extended.single()!!
        assertEquals(Location(LatLng(52.5, 13.4), 4.0), location.location)
        assertEquals(Altitude(35.0, 6.0), location.altitude)
        assertEquals(1_000, location.timestampMs)
    }

    @Test
    fun locationGoesStaleThreeSecondsAfterTheLastFix() = track {
        receiver.fix(52.5, 1_000)
        // The first fix is at virtual time 0 and the second at 2000, so the null is due at 5000.
        advanceTimeBy(2_000)
        receiver.fix(52.6, 3_000)
        // At 4999, 2999 ms after the second fix, only the two real fixes have arrived.
        advanceTimeBy(2_999)
        assertEquals(listOf<LatLng?>(LatLng(52.5, 13.4), LatLng(52.6, 13.4)), fixes)

        // At 5001 the three-second window has passed, so one null is added to each flow, making
        // three entries.
        advanceTimeBy(2)
        assertEquals(null, fixes.last())
        assertEquals(null, extended.last())
        assertEquals(3, fixes.size)
    }

    @Test
    fun stoppingForgetsTheFixAndSendsNoStaleNull() = track {
        receiver.fix(52.5, 1_000)
        runCurrent()
        tracker.stopTracking()
        // Ten seconds is far past the three-second window, so any stale null would have shown up
        // here.
        advanceTimeBy(10_000)

        assertEquals(listOf<LatLng?>(LatLng(52.5, 13.4)), fixes)
        assertNull(tracker.getLatestLocation())
        assertNull(receiver.onLocation)
    }
}
