/*
 * Connectivity state with exactly two values, online and offline.
 */
package com.welvavex.kmp.core.analytics

enum class NetworkStatus {
    Online,
    Offline
}
