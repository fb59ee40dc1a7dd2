// Stand-in for the external GNSS receiver that kmp-compose's TMM client (location.tmmv2) connects to.
// A real receiver streams NMEA 0183 sentences over a TCP socket; this one walks a small square around
// a start point (a few metres a second) and sends one GGA and one RMC sentence per fix to every
// client, once a second by default. Binds 127.0.0.1 only.
package com.welvavex.stubs.tmm

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.cos

class GnssReceiver(
    private val startLatitude: Double = 39.7392,
    private val startLongitude: Double = -104.9903,
    private val altitudeMetres: Double = 1609.3,
    private val intervalMs: Long = 1000,
) {
    private var server: ServerSocket? = null
    private val clients = CopyOnWriteArrayList<Socket>()
    @Volatile private var running = false
    private var step = 0

    val port: Int get() = server?.localPort ?: 0

    /** Starts listening on [port] (0 picks a free one) and sending fixes; returns this receiver. */
    fun start(port: Int = 0): GnssReceiver {
        val socket = ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"))
        server = socket
        running = true
        thread(isDaemon = true, name = "gnss-accept") {
            while (running) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                clients += client
            }
        }
        thread(isDaemon = true, name = "gnss-fixes") {
            while (running) {
                val sentences = nextFix()
                for (client in clients) {
                    try {
                        client.getOutputStream().apply { write(sentences.toByteArray(Charsets.US_ASCII)); flush() }
                    } catch (e: Exception) {
                        clients.remove(client)
                        runCatching { client.close() }
                    }
                }
                Thread.sleep(intervalMs)
            }
        }
        return this
    }

    fun stop() {
        running = false
        clients.forEach { runCatching { it.close() } }
        clients.clear()
        runCatching { server?.close() }
        server = null
    }

    /** The GGA and RMC sentences of the next point of the walk (a 40 m square, 4 m a step). */
    private fun nextFix(): String {
        val side = 10
        val stepInLoop = step++ % (4 * side)
        val (east, north) = when (stepInLoop / side) {
            0 -> (stepInLoop % side) * 4.0 to 0.0
            1 -> side * 4.0 to (stepInLoop % side) * 4.0
            2 -> (side - stepInLoop % side) * 4.0 to side * 4.0
            else -> 0.0 to (side - stepInLoop % side) * 4.0
        }
        val course = when (stepInLoop / side) { 0 -> 90.0; 1 -> 0.0; 2 -> 270.0; else -> 180.0 }
        val lat = startLatitude + north / 111_320.0
        val lon = startLongitude + east / (111_320.0 * cos(Math.toRadians(startLatitude)))
        val now = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC)
        val time = String.format(Locale.ROOT, "%02d%02d%02d.00", now.hour, now.minute, now.second)
        val date = String.format(Locale.ROOT, "%02d%02d%02d", now.dayOfMonth, now.monthValue, now.year % 100)
        val gga = "GPGGA,$time,${nmeaLat(lat)},${nmeaLon(lon)},4,14,0.8," +
            String.format(Locale.ROOT, "%.1f", altitudeMetres) + ",M,-17.0,M,1.0,0000"
        val speedKnots = 4.0 / (intervalMs / 1000.0) / 0.514444
        val rmc = "GPRMC,$time,A,${nmeaLat(lat)},${nmeaLon(lon)}," +
            String.format(Locale.ROOT, "%.2f,%.1f", speedKnots, course) + ",$date,,,D"
        return sentence(gga) + sentence(rmc)
    }

    private fun nmeaLat(lat: Double): String {
        val degrees = abs(lat).toInt()
        val minutes = (abs(lat) - degrees) * 60
        return String.format(Locale.ROOT, "%02d%08.5f,%s", degrees, minutes, if (lat >= 0) "N" else "S")
    }

    private fun nmeaLon(lon: Double): String {
        val degrees = abs(lon).toInt()
        val minutes = (abs(lon) - degrees) * 60
        return String.format(Locale.ROOT, "%03d%08.5f,%s", degrees, minutes, if (lon >= 0) "E" else "W")
    }

    private fun sentence(body: String): String {
        val checksum = body.fold(0) { acc, c -> acc xor c.code }
        return "$" + body + "*" + String.format(Locale.ROOT, "%02X", checksum) + "\r\n"
    }
}

/** Runs the stand-in alone: `exec:java -Dexec.args=PORT` (default 8097). */
fun main(args: Array<String>) {
    val receiver = GnssReceiver().start(args.firstOrNull()?.toIntOrNull() ?: 8097)
    println("GNSS receiver stand-in on 127.0.0.1:${receiver.port}")
    Thread.currentThread().join()
}
