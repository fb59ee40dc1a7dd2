package com.welvavex.location.tmmv2

import com.welvavex.kmp.location.compose.LocationDelegate
import com.welvavex.kmp.location.compose.LocationDelegateHolder
import com.welvavex.kmp.location.compose.LocationEvent
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.concurrent.thread

/** The connection to the external GNSS receiver. */
interface TMMClient {
    /** The receiver in use, null until [setConfig]. */
    val config: TMMConfig?

    /** True while the receiver's stream is open. */
    val isActive: Boolean

    /** Connects to the receiver of [config] and makes it the location source. */
    fun setConfig(config: TMMConfig)

    /** Closes the connection; the location source goes back to the one in place before. */
    fun dispose()
}

/**
 * Reads the receiver's NMEA stream on a thread of its own and, while connected, is the location
 * source of kmp-location's trackers (through [LocationDelegateHolder]).
 */
class DesktopTMMClient(
    /** The error radius, in metres, of a fix with an HDOP of 1. */
    private val baseAccuracyMetres: Double = 1.0,
) : TMMClient {
    @Volatile override var config: TMMConfig? = null
        private set
    @Volatile private var socket: Socket? = null
    @Volatile private var onLocation: ((LocationEvent) -> Unit)? = null
    @Volatile private var onHeading: ((Double) -> Unit)? = null
    private var previousDelegate: LocationDelegate? = null

    override val isActive: Boolean get() = socket?.let { it.isConnected && !it.isClosed } == true

    private val delegate = object : LocationDelegate {
        override fun startUpdatingLocation(onLocation: (LocationEvent) -> Unit, onHeading: (Double) -> Unit) {
            this@DesktopTMMClient.onLocation = onLocation
            this@DesktopTMMClient.onHeading = onHeading
        }

        override fun stopUpdatingLocation() {
            onLocation = null
            onHeading = null
        }
    }

    @Synchronized
    override fun setConfig(config: TMMConfig) {
        dispose()
        this.config = config
        val connection = Socket()
        try {
            connection.connect(InetSocketAddress(config.host, config.port), 2000)
        } catch (e: Exception) {
            errorLog("TMM", "receiver at ${config.host}:${config.port} not reachable", e)
            return
        }
        socket = connection
        previousDelegate = LocationDelegateHolder.delegate
        LocationDelegateHolder.delegate = delegate
        info("TMM: connected to the receiver at ${config.host}:${config.port}")
        thread(isDaemon = true, name = "tmm-nmea") { read(connection) }
    }

    private fun read(connection: Socket) {
        var speed: Double? = null
        var course: Double? = null
        try {
            connection.getInputStream().bufferedReader(Charsets.US_ASCII).useLines { lines ->
                for (line in lines) {
                    val fields = Nmea.fields(line) ?: continue
                    Nmea.parseRmc(fields)?.let { (rmcSpeed, rmcCourse) ->
                        speed = rmcSpeed
                        course = rmcCourse
                        rmcCourse?.let { onHeading?.invoke(it) }
                    }
                    Nmea.parseGga(fields)?.let { fix ->
                        // Kept before the fix is handed on: the location manager reads it for the fix's source.
                        lastFix = fix.copy(speedMetresPerSecond = speed, courseDegrees = course)
                        onLocation?.invoke(
                            LocationEvent(
                                latitude = fix.latitude,
                                longitude = fix.longitude,
                                errorRadius = fix.hdop * baseAccuracyMetres,
                                altitude = fix.altitude,
                                altitudeError = fix.hdop * baseAccuracyMetres * 1.5,
                                timestampMs = System.currentTimeMillis(),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            if (socket === connection) errorLog("TMM", "receiver stream ended", e)
        } finally {
            synchronized(this) { if (socket === connection) dispose() }
        }
    }

    /** The last fix read, with the speed and course of the RMC sentence before it. */
    @Volatile var lastFix: NmeaFix? = null
        private set

    @Synchronized
    override fun dispose() {
        val connection = socket ?: return
        socket = null
        runCatching { connection.close() }
        if (LocationDelegateHolder.delegate === delegate) {
            previousDelegate?.let { LocationDelegateHolder.delegate = it }
        }
        info("TMM: disconnected")
    }
}
