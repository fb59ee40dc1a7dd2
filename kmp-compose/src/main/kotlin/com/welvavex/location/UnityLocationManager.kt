package com.welvavex.location

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.kmp.location.BindableInterface
import com.welvavex.kmp.location.ExtendedLocation
import com.welvavex.kmp.location.LocationTracker
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionState
import com.welvavex.location.tmmv2.DesktopTMMClient
import com.welvavex.location.tmmv2.TMMClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * The device position as the app uses it: kmp-location's fixes as [PositionMetaData]. An abstract
 * class rather than an interface so that the last fix can be read both as [latestLocation] and as
 * [getLatestLocation]() (the two names the screens use).
 */
abstract class UnityLocationManagerInterface {
    /** Each fix while tracking; null once fixes have stopped coming (stale). */
    abstract val extendedLocationsFlow: Flow<PositionMetaData?>

    /** The last fix, null before the first one and after tracking stopped. */
    protected abstract fun lastFix(): PositionMetaData?

    @get:JvmName("latestLocationValue")
    val latestLocation: PositionMetaData? get() = lastFix()

    fun getLatestLocation(): PositionMetaData? = lastFix()

    /** Metres (true) or feet (false) for distances. */
    abstract fun getUseMetricUnits(): Flow<Boolean>

    /** True while the external GNSS receiver is connected and is the position source. */
    abstract fun isTMMEnabledAndActive(): Boolean

    abstract suspend fun getPermissionState(): PermissionState

    /** Starts tracking; throws kmp-permissions' DeniedException when location is refused. */
    abstract suspend fun startTracking()

    abstract fun stopTracking()
}

/**
 * Tracks with kmp-location's [LocationTracker]. A desktop has no location service: fixes come from
 * the source installed in kmp-location's `LocationDelegateHolder`, which is the GNSS receiver once
 * [tmmClient] is connected. [useMetricUnits] is the user's choice of units. It is what the main view binds
 * to its lifecycle (a desktop has nothing to bind: BindableInterface's defaults).
 */
class UnityLocationManager(
    private val locationTracker: LocationTracker,
    private val tmmClient: TMMClient,
    private val useMetricUnits: Flow<Boolean>,
) : UnityLocationManagerInterface(), BindableInterface {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val latest = MutableStateFlow<PositionMetaData?>(null)
    override val extendedLocationsFlow: StateFlow<PositionMetaData?> =
        locationTracker.getExtendedLocationsFlow()
            .map { fix -> fix?.let { toPositionMetaData(it) } }
            .onEach { latest.value = it }
            .stateIn(scope, SharingStarted.Eagerly, null)

    override fun lastFix(): PositionMetaData? = latest.value

    override fun getUseMetricUnits(): Flow<Boolean> = useMetricUnits

    override fun isTMMEnabledAndActive(): Boolean = tmmClient.isActive

    override suspend fun getPermissionState(): PermissionState =
        locationTracker.getPermissionsController().getPermissionState(Permission.LOCATION)

    override suspend fun startTracking() {
        locationTracker.getPermissionsController().providePermission(Permission.LOCATION)
        locationTracker.startTracking()
    }

    override fun stopTracking() {
        locationTracker.stopTracking()
        latest.value = null
    }

    private fun toPositionMetaData(fix: ExtendedLocation): PositionMetaData {
        val receiverFix = (tmmClient as? DesktopTMMClient)?.lastFix?.takeIf { tmmClient.isActive }
        return positionMetaDataOf(
            latitude = fix.location.coordinates.latitude,
            longitude = fix.location.coordinates.longitude,
            altitude = fix.altitude.meters,
            horizontalAccuracy = fix.location.horizontalAccuracy,
            verticalAccuracy = fix.altitude.accuracyMeters,
            satellites = receiverFix?.satellites,
            fixType = receiverFix?.let { fixTypeName(it.fixQuality) },
            source = if (receiverFix != null) "External" else "device",
            timestampMs = fix.timestampMs,
        )
    }

    private fun fixTypeName(quality: Int) = when (quality) {
        1 -> "GPS"
        2 -> "DGPS"
        4 -> "RTK Fixed"
        5 -> "RTK Float"
        else -> "Unknown"
    }
}

/** One fix as the app keeps positions (WGS 84 degrees, metres, epoch milliseconds). */
internal fun positionMetaDataOf(
    latitude: Double,
    longitude: Double,
    altitude: Double?,
    horizontalAccuracy: Double?,
    verticalAccuracy: Double?,
    satellites: Int?,
    fixType: String?,
    source: String,
    timestampMs: Long,
) = PositionMetaData(
    mutableListOf(
        PositionMetadataInstance(
            x = longitude,
            y = latitude,
            z = altitude,
            horizontalAccuracy = horizontalAccuracy,
            verticalAccuracy = verticalAccuracy,
            satellites = satellites,
            fixType = fixType,
            source = source,
            timestamp = timestampMs,
        )
    )
)
