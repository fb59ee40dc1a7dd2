package com.welvavex.unity.api.util

/** The sign-in of the current user against the platform: user, password and tenant (organisation). */
data class LoginPayload(
    val username: String,
    val password: String,
    val tenant: String?,
)
