package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, requestIds is omitted from the encoded body while still null.
 */
@Serializable
data class RequestCostsByRequestsApiRequest(

    //Array list of request Ids to search for.
    var requestIds: List<Int>? = null
)
