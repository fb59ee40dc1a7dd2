/*
 * Carries the settings for a query by id, where every field is optional and defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 * With default Json settings, fields left at their null default are omitted when encoded.
 */
@Serializable
data class WorkorderUserQueryByIdRequest(
    val queryId: Int? = null,
    val responseFields: String? = null,
    val sortDescending: Boolean? = null,
    val sortField: String? = null,
    val page: Int? = null,
    val pageSize: Int? = null
)
