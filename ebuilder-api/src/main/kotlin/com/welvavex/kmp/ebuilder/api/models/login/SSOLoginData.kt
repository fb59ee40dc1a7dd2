/*
 * Serializable single sign-on payload holding a JWT, an agent string and its OauthType.
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.Serializable

@Serializable
data class SSOLoginData(
    val jwt: String,
    val agent: String,
    val type: OauthType)
