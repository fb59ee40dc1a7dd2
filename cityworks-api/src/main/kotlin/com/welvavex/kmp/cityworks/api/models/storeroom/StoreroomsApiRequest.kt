/*
 * Serializable set of optional storeroom flags and a domain id, all null unless set.
 */
package com.welvavex.kmp.cityworks.api.models.storeroom

import kotlinx.serialization.Serializable

/**
 * Null defaults let callers fill in only the fields they need.
 */
@Serializable
data class StoreroomsApiRequest(
    var canIssue : Boolean? = null,
    var canReceive : Boolean? = null,
    var domainId : Int? = null,
    var isActive : Boolean? = null
)
