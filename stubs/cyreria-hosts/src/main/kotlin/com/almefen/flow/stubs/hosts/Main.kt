// Starts the local stand-in of CyreRia's outside hosts (see Hosts.kt) on 127.0.0.1.
package com.almefen.flow.stubs.hosts

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull()
        ?: System.getProperty("cyreria.hosts.port")?.toIntOrNull()
        ?: DEFAULT_PORT
    val anonKey = System.getProperty("cyreria.hosts.anonKey") ?: DEFAULT_ANON_KEY
    println("CyreRia stand-in hosts on http://127.0.0.1:$port (anon key '$anonKey')")
    startHosts(port, Hosts(anonKey), wait = true)
}
