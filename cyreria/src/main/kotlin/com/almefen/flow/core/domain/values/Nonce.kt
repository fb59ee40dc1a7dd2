package com.almefen.flow.core.domain.values

/**
 * A one-time value for sign-in requests: [raw] goes to the identity provider, [hashed] (SHA-256,
 * hex) to the authentication server.
 */
data class Nonce(val raw: String, val hashed: String)
