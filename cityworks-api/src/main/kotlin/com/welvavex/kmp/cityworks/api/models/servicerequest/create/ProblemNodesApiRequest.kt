/*
 * Serializable request model in which only domainId must be given; every other field defaults to
 * null.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest.create

import kotlinx.serialization.Serializable

/**
 * Null-valued fields are left out of the encoded output unless the Json instance enables
 * encodeDefaults.
 */
@Serializable
data class ProblemNodesApiRequest(
    var displayTextDelimeter: String?=null,
    var displayTextMode: String?=null,
    var domainId: Int,
    var includeCancelled: Boolean?=null,
    var viewOnly: Boolean?=null
)
