package com.welvavex.location.tmmv2

/**
 * Where the external GNSS receiver streams its NMEA sentences, and the app id it was registered with.
 * The address comes from the system properties `kmpcompose.tmm.host` and `kmpcompose.tmm.port`
 * (default: the local stand-in, stubs/tmm, on 127.0.0.1:8097).
 */
data class TMMConfig(
    val appId: String,
    val host: String = System.getProperty("kmpcompose.tmm.host") ?: "127.0.0.1",
    val port: Int = System.getProperty("kmpcompose.tmm.port")?.toIntOrNull() ?: 8097,
)
