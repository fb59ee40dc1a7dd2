package com.welvavex.tmm

import com.welvavex.kmp.util.info
import com.welvavex.location.tmmv2.TMMConfig
import java.net.InetSocketAddress
import java.net.Socket

/**
 * On a phone the receiver's manager is an app of its own; on this desktop it is the receiver itself,
 * reached over TCP. It counts as installed when something accepts a connection at its address.
 */
fun isTMMInstalled(): Boolean = isTMMInstalled(TMMConfig(appId = ""))

internal fun isTMMInstalled(config: TMMConfig): Boolean = try {
    Socket().use { it.connect(InetSocketAddress(config.host, config.port), 1000) }
    true
} catch (e: Exception) {
    false
}

/** A desktop has no app store to send the user to: this says where the receiver is expected instead. */
fun redirectToTMMStore() {
    val config = TMMConfig(appId = "")
    info("TMM: no store on the desktop; connect a GNSS receiver that streams NMEA at ${config.host}:${config.port} (kmpcompose.tmm.host/port)")
}
