/*
 * Names two login kinds, serialized as the strings "1" and "2".
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.SerialName

enum class OauthType {
    @SerialName("1")
    Tid,

    @SerialName("2")
    Oauth
}
