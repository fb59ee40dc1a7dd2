/*
 * LocationTracker turns platform location callbacks into coroutine flows. startTracking registers
 * onLocationEvent and onHeadingEvent with LocationDelegateHolder.delegate. Each event is sent from
 * trackerScope, on the main dispatcher, into a conflated channel, and the get…Flow methods relay
 * those channels to collectors. After each location a three-second stale timer restarts, and it
 * sends null on both location channels if no newer update arrives while tracking is started.
 * stopTracking clears the started flag, cancels the timer, stops the delegate and forgets the last
 * coordinates.
 */
package com.welvavex.kmp.location

import com.welvavex.kmp.location.compose.LocationDelegateHolder
import com.welvavex.kmp.location.compose.LocationEvent
import com.welvavex.kmp.permissions.PermissionsController
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

public class LocationTracker : BindableInterface {
    /**
     * Conflated channels keep only the newest value, so a slow collector gets the latest fix
     * rather than a backlog. Null means the location went stale. Every flow from the getters reads
     * this one channel, so each value reaches only one of several concurrent collectors.
     */
    internal val locationsChannel: Channel<LatLng?> = Channel(Channel.CONFLATED)
    internal val extendedLocationsChannel: Channel<ExtendedLocation?> = Channel(Channel.CONFLATED)
    internal val headingChannel: Channel<Double> = Channel(Channel.CONFLATED)

    // Dedicated scope for location + timer work (independent of Compose lifecycle).
    private val trackerScope = CoroutineScope(Dispatchers.Main)

    private var lastLocationCoordinates: LatLng? = null
    private val staleLocationDelay: Duration = 3.toDuration(DurationUnit.SECONDS)
    private var staleEmitJob: Job? = null

    public override fun bind(
        lifecycle: DummyLifecycleX,
        context: DummyContextX,
        container: DummyContainerX,
    ) {
        super.bind(lifecycle, context, container)
    }

    public fun getPermissionsController(): PermissionsController = PermissionsController()

    private var isStarted = false

    /**
     * Bridge between LocationDelegate events and coroutine channels.
     * On each update: writes to the channels and (re)starts the
     * 3-second stale timer.
     */
    internal fun onLocationEvent(event: LocationEvent) {
        // The cached coordinates are updated at once, before the launched sends run, so
        // getLatestLocation sees this event straight away.
        val latLng = LatLng(event.latitude, event.longitude)
        lastLocationCoordinates = latLng

        val extendedLocation = ExtendedLocation(
            location = Location(
                coordinates = latLng,
                horizontalAccuracy = event.errorRadius,
            ),
            azimuth = Azimuth(0.0, 0.0),
            speed = Speed(0.0, 0.0),
            altitude =  Altitude(event.altitude, event.altitudeError),
            timestampMs = event.timestampMs,
        )

        // The timer is reset only after both sends, so a stale null is always queued after the
        // location it replaces.
        trackerScope.launch {
            extendedLocationsChannel.send(extendedLocation)
            locationsChannel.send(latLng)

            // Reset the stale timer from this location update
            resetStaleTimer()
        }
    }

    /**
     * Emits null on both location channels when no update arrives within
     * [staleLocationDelay] while tracking is started.
     */
    private fun resetStaleTimer() {
        // Cancelling the previous job means only the newest update's timer can fire. With updates
        // at 0s and 2s and nothing after, nulls go out at about 5s.
        staleEmitJob?.cancel()
        staleEmitJob = trackerScope.launch {
            delay(staleLocationDelay)
            // The flag is checked again after the wait, so stopping tracking during the delay
            // suppresses the nulls.
            if (isStarted) {
                extendedLocationsChannel.send(null)
                locationsChannel.send(null)
            }
            staleEmitJob = null
        }
    }

    internal fun onHeadingEvent(heading: Double) {
        trackerScope.launch { headingChannel.send(heading) }
    }

    /**
     * Start tracking location. Registers callbacks with the platform delegate.
     */
    public suspend fun startTracking() {
        // The flag is set before registering, so the timer started by the first event can emit.
        isStarted = true
        LocationDelegateHolder.delegate.startUpdatingLocation(
            ::onLocationEvent,
            ::onHeadingEvent,
        )
    }

    public fun stopTracking() {
        isStarted = false
        staleEmitJob?.cancel()
        staleEmitJob = null
        LocationDelegateHolder.delegate.stopUpdatingLocation()
        // After stopping, getLatestLocation returns null until the next event arrives.
        lastLocationCoordinates = null
    }

    public suspend fun startUpdatingHeading() {
        // No-op.
    }

    public fun stopUpdatingHeading() {
        // No-op.
    }

    public fun getLocationsFlow(): Flow<LatLng?> {
        return channelFlow {
            // The relay runs inside the flow's producer scope. awaitClose keeps the flow open
            // until the collector cancels, then cancels the relay.
            val locationsJob = launch {
                for (location in locationsChannel) {
                    channel.send(location)
                }
            }
            awaitClose {
                locationsJob.cancel()
            }
        }
    }

    public fun getExtendedLocationsFlow(): Flow<ExtendedLocation?> {
        return channelFlow {
            val extendedLocationsJob = launch {
                for (extendedLocation in extendedLocationsChannel) {
                    channel.send(extendedLocation)
                }
            }
            awaitClose {
                extendedLocationsJob.cancel()
            }
        }
    }

    public fun getHeadingFlow(): Flow<Double> {
        return channelFlow {
            val headingJob = launch {
                for (heading in headingChannel) {
                    channel.send(heading)
                }
            }
            awaitClose {
                headingJob.cancel()
            }
        }
    }

    public fun getLatestLocation(): LatLng? {
        // This reads the cached value synchronously. It is null before the first event and after
        // stopTracking.
        return lastLocationCoordinates
    }
}
