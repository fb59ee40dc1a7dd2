/*
 * Holds the paging, sorting and field-selection parameters for a service request query by id, and
 * every field defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequestUserQueryByIdRequest(
    val queryId: Int? = null,
    val responseFields: String? = null,
    val sortDescending: Boolean? = null,
    val sortField: String? = null,
    val page: Int? = null,
    val pageSize: Int? = null
)
