/*
 * Serializable wrapper for one access_token string; as a plain class, equality compares
 * references.
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.Serializable

@Serializable
class SsoToken(
    val access_token: String,
)
