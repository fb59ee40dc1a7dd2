package com.welvavex.data.repository.util

import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/** Network state as the screens see it. */
enum class ConnectivityStatus { Available, Unavailable }

/**
 * Whether the back end can be reached: the platform server ([UnityApiConfiguration.baseURL]) is probed with a
 * TCP connect every [CHECK_INTERVAL_MS]. All instances share one state and one probe loop.
 */
class ConnectivityUtil {
    val isConnected: StateFlow<Boolean>
        @JvmName("isConnectedFlow") get() = state.asStateFlow()

    fun isConnected(): StateFlow<Boolean> = isConnected

    val isDisconnected: Boolean get() = !state.value

    /** The state as a flow of [ConnectivityStatus] changes. */
    val connectivityFlow: ConnectivityObserver = ConnectivityObserver

    /** Probes now and updates the state; true when reachable. */
    fun checkNow(): Boolean = probe().also { state.value = it }

    object ConnectivityObserver {
        fun observeConnectivityAsFlow(): Flow<ConnectivityStatus> =
            state.map { if (it) ConnectivityStatus.Available else ConnectivityStatus.Unavailable }
    }

    init {
        startMonitor()
    }

    companion object {
        const val CHECK_INTERVAL_MS = 10_000L
        private const val CONNECT_TIMEOUT_MS = 2_000

        private val state = MutableStateFlow(true)
        private var monitorStarted = false

        /** How the back end is probed; tests replace it. */
        @Volatile
        var probe: () -> Boolean = { isReachable(UnityApiConfiguration.baseURL) }

        @Synchronized
        private fun startMonitor() {
            if (monitorStarted) return
            monitorStarted = true
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                while (isActive) {
                    state.value = runCatching { probe() }.getOrDefault(false)
                    delay(CHECK_INTERVAL_MS)
                }
            }
        }

        /** True when a TCP connection to the host and port of [url] opens within the timeout. */
        fun isReachable(url: String): Boolean {
            val uri = runCatching { URI(url) }.getOrNull() ?: return false
            val host = uri.host ?: return false
            val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
            return try {
                Socket().use { it.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS) }
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
