package com.almefen.flow.core.domain.values

/**
 * Describes the machine the program runs on, for analytics and error reports.
 */
data class DeviceInfo(
    val osName: String,
    val osVersion: String,
    val architecture: String,
    val appVersion: String,
    val locale: String,
)
