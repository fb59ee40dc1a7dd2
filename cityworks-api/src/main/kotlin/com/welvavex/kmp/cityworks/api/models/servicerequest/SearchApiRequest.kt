package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

/**
 * Object to build search parameters for service requests
 *
 * [closed] Only return service requests that are closed (true) or not closed (false)
 * [canceled] Only return service requests that are canceled (true) or not canceled (false)
 * [dateTimeInitBegin] Only return service requests initiated on or after the specified date/time
 * [dispatchToSid] Only return service requests dispatched to the specified ids
 * [status] Only return service requests with the specified status. Accepting multiple statuses.
 */
@Serializable
data class SearchApiRequest(
    var closed: Boolean? = null,
    var canceled: Boolean? = null,
    var dateTimeInitBegin: String? = null,
    var dispatchToSid: List<Int>? = null,
    var status: List<String>? = null,
) {
}
