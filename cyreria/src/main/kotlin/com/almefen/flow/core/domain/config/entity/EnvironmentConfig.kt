package com.almefen.flow.core.domain.config.entity

/**
 * Values fixed for this installation: the Google sign-in client id and the running version.
 */
data class EnvironmentConfig(
    val webGoogleClientId: String,
    val appVersion: String,
)
