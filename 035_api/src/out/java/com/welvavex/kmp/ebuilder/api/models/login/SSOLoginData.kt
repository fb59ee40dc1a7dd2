/*
 * Serializable request body that pairs a jwt with an agent, written under those exact key names.
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class  SSOLoginData(@SerialName("jwt") val jwt: String, @SerialName("agent") val agent: String)
