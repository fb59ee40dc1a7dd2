/*
 * Each constant serializes as its string code "0" to "3"; Null is an ordinary constant, not null.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TreeNodeType {
    @SerialName("0")
    R,

    @SerialName("1")
    N,

    @SerialName("2")
    L,

    @SerialName("3")
    Null,
}
