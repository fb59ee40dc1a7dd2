/*
 * Serializes a JSON filter under the keys DomainIds and TableTypes; either list may be left null.
 */
package com.welvavex.kmp.cityworks.api.models.universalcustomfield

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ByTypeApiRequest(
    @SerialName("DomainIds")
    var domainIds : List<Int>? = null,

    @SerialName("TableTypes")
    var tableTypes : List<Int>? = null
)
