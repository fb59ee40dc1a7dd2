/*
 * Holds logout details for kotlinx.serialization under the keys IsTimeOut and FromApplication;
 * both properties can be reassigned.
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogoutData(
    @SerialName("IsTimeOut")
    var isTimeOut: Boolean,
    @SerialName("FromApplication")
    var fromApplication: Int
)
