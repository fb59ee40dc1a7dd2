/*
 * Holds an optional trust store and its type; null leaves each unset.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class NetworkSettings(
    val sslTrustStore: String? = null,
    val sslTrustStoreType: String? = null
)
